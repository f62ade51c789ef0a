/*
 * A TextView subclass that draws its own text one character at a time, with optional extra spacing
 * around each glyph, optional fixed-width cells for monospaced digits and optional shrinking of
 * the font size until the text fits the width. init reads defaults and styled attributes into
 * fields. onMeasure rebuilds the character array, then runs measureWithTextSize once, or
 * repeatedly while shrinking, to fill the maximum character top, bottom and width and the total
 * text width. onDraw uses those fields for gravity offsets and glyph placement without calling the
 * superclass drawing. Setters store a value and request a new layout and redraw.
 */
package com.briterix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.briterix.R;
import com.briterix.util.FontStorage;

import java.util.ArrayList;

public class KerningTextView extends TextView {
    /**
     * Caps the number of shrink iterations in onMeasure, so text that never fits still terminates.
     */
    private static final int AUTORESIZE_MAX_STEPS = 100;
    /**
     * Step per shrink iteration as a share of the larger screen side, e.g. 0.0025 * 1920 = 4.8 px;
     * assignDefaultValues raises it to at least 1 px.
     */
    private static final float AUTORESIZE_STEP_PERCENT_OF_THE_WIDEST_SCREEN_DIMENSION = 0.0025f;
    /**
     * Default value of {@link #characterSpacing}
     */
    private static final float DEFAULT_CHARACTER_SPACING = 0f;
    /**
     * Used when no inner padding was set: 35% of the tallest character, e.g. 0.35 * 60 = 21 px.
     */
    private static final float INNER_VERTICAL_PADDING_MAX_CHAR_HEIGHT_PERCENT = 0.35f;
    /**
     * Lower bound that setInnerVerticalPadding applies; 1 dp is 3 px at density 3.
     */
    private static final float INNER_VERTICAL_PADDING_MIN_DP = 1f;
    private static final String TAG = KerningTextView.class.getSimpleName();
    /**
     * Characters not in the exclusion list; in monospace mode each takes one cell of
     * maxCharacterWidth.
     */
    private int allowedForMonospaceTextCharsCount;
    /**
     * Scratch rectangle that measureChar overwrites on every call, so its contents are only valid
     * right after that call.
     */
    private Rect tempBoundsTempRect = new Rect();
    /**
     * Colons keep their natural advance width even in monospace mode.
     */
    private static final char[] DEFAULT_EXCLUDED_FOR_MONOSPACE_CHARS = new char[]{':'};
    /**
     * Always measured first, so the cell width and height cover every digit and do not depend on
     * which digits the text holds.
     */
    private static final char[] DIGITS_CHARS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8',
            '9'};
    private ArrayList<Character> excludedForMonospaceTextChars;

    /**
     * If set anything greater than 0, then additional space will be added to every glyph.
     */
    private float characterSpacing;
    private boolean drawDebugRects;
    private Rect textBounds = new Rect();
    /**
     * Null means the 35% default from getInnerVerticalPadding applies.
     */
    private Float innerVerticalPadding;
    /**
     * maxCharacterTop, maxCharacterBottom and maxCharacterWidth are reset and refilled by
     * measureWithTextSize on every measure.
     */
    private int maxCharacterBottom;
    private int maxCharacterTop;
    private int maxCharacterWidth;
    private boolean measureOnlyDigitsForMonospaceText;
    /**
     * Width in pixels used for the shrink test and for horizontal gravity in onDraw.
     */
    private int measuredTextWidth;
    private boolean monospaceText;
    /**
     * When true, top and bottom come from the font's ascent and descent rather than from glyph
     * bounds.
     */
    private boolean naturalVerticalSpacingEnabled;
    private boolean reduceFontSizeToFit;
    /**
     * The number of pixels to change the font size at every auto-resizing step.
     */
    private float reduceFontSizeToFitStep;
    private String text;
    private char[] textChars;
    /**
     * The Paint object used to measure the text and also to draw it.
     */
    private Paint textPaint;
    private Paint textBoundsDebugPaint;

    public KerningTextView(Context context) {
        super(context);
        init(null);
    }

    public KerningTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * Runs in init before the attributes are read, so any attribute value overrides these
     * defaults; it also resets the exclusion list to the colon alone.
     */
    private void assignDefaultValues() {
        monospaceText = false;
        reduceFontSizeToFit = true;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        reduceFontSizeToFitStep = AUTORESIZE_STEP_PERCENT_OF_THE_WIDEST_SCREEN_DIMENSION * Math.max(displayMetrics.heightPixels,
                displayMetrics.widthPixels);
        if (reduceFontSizeToFitStep < 1f) {
            reduceFontSizeToFitStep = 1f;
        }
        measureOnlyDigitsForMonospaceText = false;
        drawDebugRects = false;
        characterSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_CHARACTER_SPACING,
                getContext().getResources().getDisplayMetrics());
        excludedForMonospaceTextChars = new ArrayList<>();
        for (char excludedChar : DEFAULT_EXCLUDED_FOR_MONOSPACE_CHARS) {
            excludedForMonospaceTextChars.add(Character.valueOf(excludedChar));
        }
    }

    /**
     * Draws the glyph at x 0 and then moves the canvas by its advance width; the y position is
     * either the font-based top or the whole text's top from the last measure, so all glyphs share
     * one baseline. Callers add characterSpacing themselves.
     */
    private void drawCharacterWithNaturalSpacing(Canvas canvas,
                                                 char[] chars, int i) {
        Rect charBounds = new Rect();
        textPaint.getTextBounds(textChars, i, 1, charBounds);
        if (naturalVerticalSpacingEnabled) {
            canvas.drawText(String.valueOf(textChars[i]), 0, maxCharacterTop, textPaint);
        } else {
            canvas.drawText(String.valueOf(textChars[i]), 0, -textBounds.top, textPaint);
        }
        float offset = textPaint.measureText(textChars, i, 1);

        canvas.translate(offset, 0);
    }

    /**
     * Centres the glyph in a cell of maxCharacterWidth. Example: cell 40, glyph bounds left 2 and
     * width 20 give offsetX 10; the translations -2, +10, +22 and +10 add up to 40, so each
     * character advances exactly one cell whatever its left bearing.
     */
    private void drawMonospacedCharacter(Canvas canvas, char[] chars, int i) {
        Rect charBounds = new Rect();
        textPaint.getTextBounds(textChars, i, 1, charBounds);
        float offsetX = (maxCharacterWidth - charBounds.width()) / 2f;
        if (drawDebugRects) {
            canvas.drawRect(new Rect(0, 0, maxCharacterWidth, (int) getMaxCharacterHeight()), textBoundsDebugPaint);
        }
        canvas.translate(-charBounds.left, 0);

        canvas.translate(offsetX, 0);
        if (naturalVerticalSpacingEnabled) {
            canvas.drawText(String.valueOf(textChars[i]), 0, maxCharacterTop, textPaint);
        } else {
            canvas.drawText(String.valueOf(textChars[i]), 0, -textBounds.top, textPaint);
        }
        canvas.translate(charBounds.left + charBounds.width(), 0);
        canvas.translate(offsetX, 0);

    }

    /**
     * Height from the tallest top above the baseline to the lowest bottom below it.
     */
    private float getMaxCharacterHeight() {
        return maxCharacterTop + maxCharacterBottom;
    }

    /**
     * Initialize the view.
     */
    private void init(AttributeSet attrs) {
        // setTypeface can run before init and creates the Paint itself, so an existing Paint and
        // its typeface are kept.
        if (textPaint == null) {
            textPaint = new Paint();
        }
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textBoundsDebugPaint = new Paint();
        textBoundsDebugPaint.setStyle(Paint.Style.STROKE);
        textBoundsDebugPaint.setStrokeWidth(1f);
        textBoundsDebugPaint.setColor(Color.BLUE);

        // Captures the initial text; later changes arrive through setText or onTextChanged.
        text = getText().toString();

        assignDefaultValues();

        TypedArray attributes = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.KerningTextView
                , 0, 0);

        try {
            // font name
            if (attributes.hasValue(0)) {
                String fontName = attributes.getString(0);
                Typeface typeface = FontStorage.getInstance(getContext()).getTypeface(fontName);
                if (typeface != null) {
                    textPaint.setTypeface(typeface);
                }
            }
            // character spacing
            if (attributes.hasValue(1)) {
                // Rounded to whole pixels, replacing the 0 dp default.
                characterSpacing = attributes.getDimensionPixelSize(1, 0);
            }

            // monospace text
            if (attributes.hasValue(2)) {
                monospaceText = attributes.getBoolean(2, false);
            }

            // inner vertical padding
            if (attributes.hasValue(3)) {
                innerVerticalPadding = attributes.getDimension(3,
                        0f);
            }

            // natural vertical spacing
            if (attributes.hasValue(4)) {
                naturalVerticalSpacingEnabled = attributes.getBoolean(4, false);
            }
        } finally {
            // In finally so the TypedArray is recycled even when a lookup throws.
            attributes.recycle();
        }
    }

    private boolean isCharExcludedForMonospaceText(char c) {
        return excludedForMonospaceTextChars.contains(c);
    }

    /**
     * Puts the char bounds into the {@link #tempBoundsTempRect}
     *
     * @return the measured char width
     */
    private float measureChar(char[] chars, int index, boolean updateMaxValues) {
        float offset;
        if (isCharExcludedForMonospaceText(chars[index])) {
            offset = textPaint.measureText(chars, index, 1);
        } else {
            textPaint.getTextBounds(chars, index, 1, tempBoundsTempRect);

            if (updateMaxValues) {
                if (tempBoundsTempRect.width() > maxCharacterWidth) {
                    maxCharacterWidth = tempBoundsTempRect.width();
                }

                if (-tempBoundsTempRect.top > maxCharacterTop) {
                    if (naturalVerticalSpacingEnabled) {
                        maxCharacterTop = -(int) textPaint.getFontMetrics().ascent;
                    } else {
                        maxCharacterTop = -tempBoundsTempRect.top;
                    }
                }
                if (tempBoundsTempRect.bottom > maxCharacterBottom) {
                    if (naturalVerticalSpacingEnabled) {
                        maxCharacterBottom = (int) textPaint.getFontMetrics().descent;
                    } else {
                        maxCharacterBottom = tempBoundsTempRect.bottom;
                    }
                }
            }
            offset = tempBoundsTempRect.width();
        }
        return offset;
    }

    /**
     * Example: "12:30" gives 4 cells, since the colon is excluded.
     */
    private void measureTextParameters() {
        allowedForMonospaceTextCharsCount = 0;
        textChars = text.toCharArray();
        for (char c : textChars) {
            if (!isCharExcludedForMonospaceText(c)) {
                allowedForMonospaceTextCharsCount += 1;
            }
        }
    }

    /**
     * Also fills textBounds for the whole string, which onDraw uses to place glyphs when natural
     * spacing is off. With measureOnlyDigitsForMonospaceText, only the digits set the maxima and
     * the text's own glyphs merely return widths.
     */
    private void measureWithTextSize(float textSize) {
        textPaint.setTextSize(textSize);
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        maxCharacterWidth = 0;
        maxCharacterBottom = 0;
        maxCharacterTop = 0;

        for (int i = 0; i < DIGITS_CHARS.length; i++) {
            measureChar(DIGITS_CHARS, i, true);
        }

        int widthOfNonMonospaceCharacters = 0;
        for (int i = 0; i < textChars.length; i++) {
            float offset = measureChar(textChars, i, !measureOnlyDigitsForMonospaceText);
            if (isCharExcludedForMonospaceText(textChars[i])) {
                // The int compound assignment truncates each float width.
                widthOfNonMonospaceCharacters += offset;
            }
        }
        // Spacing is added on both sides of a cell, e.g. 26 px glyph + 2 * 2 px = 30 px cell.
        maxCharacterWidth += (int) (2 * characterSpacing);

        if (monospaceText) {
            // Example: "12:30" with 30 px cells and a 10 px colon gives 4 * 30 + 10 = 130 px.
            measuredTextWidth = maxCharacterWidth * allowedForMonospaceTextCharsCount + widthOfNonMonospaceCharacters;
        } else {
            // Matches onDraw, which adds characterSpacing after each glyph.
            measuredTextWidth = (int) (textPaint.measureText(text) + characterSpacing * textChars.length);
        }
    }

    /**
     * Add a character that shouldn't be drawn with monospace spacing.
     */
    public void addCharacterExcludedFromMonospaceText(char c) {
        excludedForMonospaceTextChars.add(Character.valueOf(c));
        requestLayout();
        invalidate();
    }

    /**
     * Measure the height of text containing characters "1234567890"
     * This can be used for measuring the height of widget containing a
     * number in a word.
     */
    public int getBaseNumberHeight() {
        // Uses the paint's current size, i.e. the size chosen by the last measure.
        Rect bounds = new Rect();
        String numberString = "1234567890";
        textPaint.getTextBounds(numberString, 0, numberString.length(), bounds);
        return -bounds.top;
    }

    /**
     * Measure the height of text containing characters "1234567890"
     * This can be used for measuring the height of widget containing a
     * number in a word.
     * The measured text height will also contain {@link #maxCharacterBottom}
     */
    public int getBaseNumberHeightWithBottomPadding() {
        int baseNumberHeight = getBaseNumberHeight();
        return baseNumberHeight + maxCharacterBottom;
    }

    @Override
    public int getBaseline() {
        // Reports the tallest top found during the last measure, plus the vertical offset applied
        // in onDraw.
        return maxCharacterTop + (int) getVerticalDrawOffset();
    }

    /**
     * CENTER_VERTICAL centres only if the characters plus both paddings fit: height 100, character
     * height 60, padding 10 gives 80 < 100 and offset 20, but padding 21 gives 102 and falls back
     * to 21. BOTTOM aligns the bottom edge. Top gravity, or any offset that works out to 0, uses
     * the inner padding.
     */
    private float getVerticalDrawOffset() {
        float offsetVertical = 0;
        switch (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL:
                if (getMaxCharacterHeight() + 2 * getInnerVerticalPadding() < getHeight()) {
                    offsetVertical = (getHeight() - getMaxCharacterHeight()) / 2f;
                }
                break;
            case Gravity.BOTTOM:
                offsetVertical = getHeight() - getMaxCharacterHeight();
                break;
        }
        return offsetVertical == 0 ? getInnerVerticalPadding() : offsetVertical;
    }

    public float getInnerVerticalPadding() {
        if (innerVerticalPadding != null) {
            return innerVerticalPadding;
        } else {
            return getMaxCharacterHeight() * INNER_VERTICAL_PADDING_MAX_CHAR_HEIGHT_PERCENT;
        }
    }

    /**
     * @return The current text size of this KerningTextView.
     */
    @Override
    public float getTextSize() {
        return textPaint.getTextSize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text color is read on every draw, so state-dependent colors apply without
        // remeasuring.
        textPaint.setColor(getCurrentTextColor());
        int offsetHorizontal = 0;
        switch (getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                // Integer division; left or unspecified gravity keeps offset 0.
                offsetHorizontal = (getWidth() - measuredTextWidth) / 2;
                break;
            case Gravity.RIGHT:
                offsetHorizontal = getWidth() - measuredTextWidth;
                break;
        }
        canvas.translate(offsetHorizontal, getVerticalDrawOffset());
        if (monospaceText) {
            for (int i = 0; i < textChars.length; i++) {
                if (isCharExcludedForMonospaceText(textChars[i])) {
                    drawCharacterWithNaturalSpacing(canvas, textChars, i);
                } else {
                    drawMonospacedCharacter(canvas, textChars, i);
                }

            }
        } else {
            for (int i = 0; i < textChars.length; i++) {
                drawCharacterWithNaturalSpacing(canvas, textChars, i);
                canvas.translate(characterSpacing, 0);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            // With no width limit, the screen width is used as the bound for the shrink test.
            widthSize = getResources().getDisplayMetrics().widthPixels;
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        measureTextParameters();

        // The inherited size in pixels is the start of every pass, so shrinking does not compound
        // across measures; only textPaint holds the reduced size.
        final float originalTextSizeSP = super.getTextSize();
        float resizedTextSizeSP = originalTextSizeSP;

        if (reduceFontSizeToFit) {
            int resizingStepsCounter = 0;
            do {
                measureWithTextSize(resizedTextSizeSP);

                // Example: 300 px of text in 200 px gives ratio 1.5.
                float fitWidthRatio = measuredTextWidth / (float) widthSize;

                if (fitWidthRatio > 1.05f) {
                    // Far too wide: scale the size down proportionally in one step.
                    resizedTextSizeSP = resizedTextSizeSP / fitWidthRatio + reduceFontSizeToFitStep;
                } else {
                    resizedTextSizeSP -= reduceFontSizeToFitStep;
                }

                resizingStepsCounter += 1;
            } while (measuredTextWidth >= widthSize && resizingStepsCounter < AUTORESIZE_MAX_STEPS);
        } else {
            measureWithTextSize(resizedTextSizeSP);
        }

        int finalMeasuredWidth = 0;
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                finalMeasuredWidth = widthSize;
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                // Content width, even when it is larger than the AT_MOST size.
                finalMeasuredWidth = measuredTextWidth;
                break;
        }
        int finalMeasuredHeight = 0;

        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                finalMeasuredHeight = heightSize;
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                // Character height plus padding above and below, e.g. 60 + 2 * 21 = 102 px.
                finalMeasuredHeight = (int) (getMaxCharacterHeight() + 2 * getInnerVerticalPadding());
                break;
        }

        setMeasuredDimension(finalMeasuredWidth, finalMeasuredHeight);
    }

    public void setCharacterSpacing(float characterSpacing) {
        this.characterSpacing = characterSpacing;
        requestLayout();
        invalidate();
    }

    /**
     * Only redraws, because debug rectangles do not change the size.
     */
    public void setDrawDebugRects(boolean drawDebugRects) {
        this.drawDebugRects = drawDebugRects;
        invalidate();
    }

    public void setInnerVerticalPadding(float innerVerticalPadding) {
        // Values below 1 dp are raised to 1 dp.
        this.innerVerticalPadding = Math.max(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        INNER_VERTICAL_PADDING_MIN_DP, getResources().getDisplayMetrics())
                , innerVerticalPadding);
        requestLayout();
        invalidate();
    }

    public void setMeasureOnlyDigitsForMonospaceText(boolean measureOnlyDigitsForMonospaceText) {
        this.measureOnlyDigitsForMonospaceText = measureOnlyDigitsForMonospaceText;
        requestLayout();
        invalidate();
    }

    public void setMonospaceText(boolean monospaceText) {
        this.monospaceText = monospaceText;
        requestLayout();
        invalidate();
    }

    public void setReduceFontSizeToFit(boolean reduceFontSize) {
        this.reduceFontSizeToFit = reduceFontSize;
        requestLayout();
        invalidate();
    }

    public void setText(String text) {
        super.setText(text);
        this.text = text;

        // Rebuilds the character array at once, so the counts match the new text before the next
        // measure.
        measureTextParameters();

        requestLayout();
        invalidate();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The character array is rebuilt from this copy in onMeasure.
        this.text = text.toString();
        requestLayout();
        invalidate();
    }

    @Override
    public void setTypeface(Typeface tf) {
        // This override can run before init, so it creates the Paint when needed.
        if (textPaint == null) {
            textPaint = new Paint();
        }
        textPaint.setTypeface(tf);
        requestLayout();
        invalidate();
    }

}
