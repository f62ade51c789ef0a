/*
 * Draws a single line of text glyph by glyph on its own Paint. It is mainly meant for digit
 * strings with ':' separators, and it can shrink the font until the text fits the width it is
 * given. onMeasure runs prepareText to build the character array. It then runs computeLayout, once
 * or in a shrinking loop, which fills the shared size fields: the widest digit, the largest ascent
 * and descent, and the total text width. onDraw reads those fields to place each character, either
 * in equal-width digit cells (monospace) or at its natural advance plus extra spacing. Each setter
 * stores its option and requests a new layout and/or a redraw, so the size fields are refreshed
 * before the next draw.
 */
package com.briterix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.briterix.tsp.R;

import java.util.ArrayList;

import ui.fonts.AppTypefaces;

public class TrackingTextView extends TextView {
  /**
   * Every digit is measured in each computeLayout call, so the monospace cell and the height
   * maxima fit any digit, not only those in the current text.
   */
  public static final char[] DIGITS =
      new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

  /**
   * Its only entry is copied into separators in the constructor. Separators are left out of
   * digitCount, drawn at their own advance width and never enlarge the maxima.
   */
  public static final char[] SEPARATOR_CHARS = new char[]{':'};

  public final Rect textBounds = new Rect();
  public final Rect charBounds = new Rect();
  public final ArrayList<Character> separators = new ArrayList<>();
  public Paint textPaint;
  public final Paint debugPaint = new Paint();
  /**
   * Width of the widest digit glyph plus twice characterSpacing. In monospace mode it is the width
   * of one digit cell.
   */
  public int maxDigitWidth;
  public int textWidth;
  public String text;
  public char[] textChars;
  public int digitCount;
  /**
   * Both maxima are reset and recomputed by each computeLayout call. They drive getBaseline, the
   * wrap-content height and the default inner padding.
   */
  public int maxCharDescent;
  public int maxCharAscent;
  public float characterSpacing;
  public boolean monospaced;
  public boolean reduceFontSizeToFit;
  public float fontSizeStep;
  public boolean drawDebugRects;
  public boolean measureOnlyDigits;
  public Float innerVerticalPadding;
  public boolean useFontMetrics;
  public boolean alignToBaseline;

  public TrackingTextView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Keeps a paint that setTypeface may have created while the super constructor ran. textPaint
    // has no initializer, so that assignment is not reset afterwards.
    if (this.textPaint == null) {
      this.textPaint = new Paint();
    }
    this.textPaint.setAntiAlias(true);
    this.textPaint.setStyle(Style.FILL_AND_STROKE);
    this.textPaint.setTextAlign(Align.LEFT);

    this.debugPaint.setStyle(Style.STROKE);
    this.debugPaint.setStrokeWidth(1f);
    this.debugPaint.setColor(Color.BLUE);

    this.text = getText().toString();
    this.monospaced = false;
    this.reduceFontSizeToFit = true;
    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    // The shrink step is 0.25% of the larger screen side, with a minimum of 1. For example, 1920
    // px gives a step of 4.8 px.
    this.fontSizeStep =
        Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels) * 0.0025f;
    if (this.fontSizeStep < 1f) {
      this.fontSizeStep = 1f;
    }
    this.measureOnlyDigits = false;
    this.drawDebugRects = false;
    // Zero dip converts to 0 px, so by default there is no extra spacing.
    this.characterSpacing =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f,
            getContext().getResources().getDisplayMetrics());
    this.separators.add(TrackingTextView.SEPARATOR_CHARS[0]);

    TypedArray textViewAttrs =
        getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.TrackingTextView, 0, 0);
    try {
      // font family
      if (textViewAttrs.hasValue(R.styleable.TrackingTextView_fontName)) {
        String fontName = textViewAttrs.getString(R.styleable.TrackingTextView_fontName);
        AppTypefaces appTypefaces = AppTypefaces.getInstance(getContext());
        Typeface typeface = null;
        // Any name outside this list throws, so a layout with an unknown fontName attribute fails
        // while the view is being inflated.
        switch (fontName) {
          case "Roboto-Regular":
            typeface = appTypefaces.robotoRegular;
            break;
          case "Roboto-Light":
            typeface = appTypefaces.robotoLight;
            break;
          case "Roboto-Thin":
            typeface = appTypefaces.robotoThin;
            break;
          case "Roboto-Medium":
            typeface = appTypefaces.robotoMedium;
            break;
          case "Roboto-Bold":
            typeface = appTypefaces.robotoBold;
            break;
          case "RobotoCondensed-Regular":
            typeface = appTypefaces.robotoCondensedRegular;
            break;
          case "RobotoCondensed-Bold":
            typeface = appTypefaces.robotoCondensedBold;
            break;
          default:
            throw new RuntimeException("No such font found");
        }
        if (typeface != null) {
          this.textPaint.setTypeface(typeface);
        }
      }
      // character spacing
      if (textViewAttrs.hasValue(R.styleable.TrackingTextView_characterSpacing)) {
        // getDimensionPixelSize gives whole pixels, unlike the setter, which accepts a fractional
        // value.
        this.characterSpacing =
            textViewAttrs.getDimensionPixelSize(R.styleable.TrackingTextView_characterSpacing,
                0);
      }
      // monospace
      if (textViewAttrs.hasValue(R.styleable.TrackingTextView_monospace)) {
        this.monospaced =
            textViewAttrs.getBoolean(R.styleable.TrackingTextView_monospace, false);
      }

      // inner vertical padding
      if (textViewAttrs.hasValue(R.styleable.TrackingTextView_innerVerticalPadding)) {
        this.innerVerticalPadding =
            textViewAttrs
                .getDimension(R.styleable.TrackingTextView_innerVerticalPadding, 0);
      }
      // use font metrics
      if (textViewAttrs.hasValue(R.styleable.TrackingTextView_useFontMetrics)) {
        this.useFontMetrics =
            textViewAttrs.getBoolean(R.styleable.TrackingTextView_useFontMetrics, false);
      }
      // align to baseline
      if (textViewAttrs.hasValue(R.styleable.TrackingTextView_alignToBaseline)) {
        this.alignToBaseline =
            textViewAttrs.getBoolean(R.styleable.TrackingTextView_alignToBaseline, false);
      }
    } finally {
      // TypedArray instances are pooled and must be recycled exactly once, even when an unknown
      // font name throws above.
      textViewAttrs.recycle();
    }
  }

  private float getMaxCharacterHeight() {
    return (this.maxCharAscent + this.maxCharDescent);
  }

  public final void drawCharacter(Canvas canvas, int index) {
    Rect drawBounds = new Rect();
    // drawBounds is computed here, but only the paint position and the advance below affect the
    // output.
    this.textPaint.getTextBounds(this.textChars, index,
        1, drawBounds);
    // With baseline alignment every glyph shares the digit ascent as its baseline. Without it, the
    // baseline sits at the height of the whole string above its own baseline.
    if (this.useFontMetrics || this.alignToBaseline) {
      canvas.drawText(String.valueOf(this.textChars[index]), 0,
          this.maxCharAscent, this.textPaint);
    } else {
      canvas.drawText(String.valueOf(this.textChars[index]), 0,
          -this.textBounds.top, this.textPaint);
    }
    // Moves the canvas by the glyph's advance width, so the next character starts where this one
    // ends.
    canvas.translate(this.textPaint.measureText(this.textChars, index,
        1), 0);
  }

  public final float measureCharacter(char[] chars, int index, boolean calculateMaxes) {
    char character = chars[index];
    // A separator returns its advance width, which includes side bearings. A digit returns the
    // tight width of its ink bounds.
    if (this.separators.contains(character)) {
      return this.textPaint.measureText(chars, index, 1);
    } else {
      this.textPaint.getTextBounds(chars, index, 1, this.charBounds);
      if (calculateMaxes) {
        if (this.charBounds.width() > this.maxDigitWidth) {
          this.maxDigitWidth = this.charBounds.width();
        }
        int top = -this.charBounds.top;
        if (top > this.maxCharAscent) {
          // When a glyph beats the current maximum under useFontMetrics, the font's ascent is
          // stored instead of the glyph's own top, so the stored value can exceed what any glyph
          // needs.
          this.maxCharAscent =
              (this.useFontMetrics ? -(int) this.textPaint.getFontMetrics().ascent : top);
        }
        int bottom = this.charBounds.bottom;
        if (bottom > this.maxCharDescent) {
          this.maxCharDescent =
              this.useFontMetrics ? (int) this.textPaint.getFontMetrics().descent : bottom;
        }
      }
      return this.charBounds.width();
    }
  }

  public final void prepareText() {
    // This must run before computeLayout or onDraw, because both index into textChars. digitCount
    // counts every non-separator character, letters included.
    this.textChars = this.text.toCharArray();
    this.digitCount = 0;
    for (char c : this.textChars) {
      if (!this.separators.contains(c)) {
        this.digitCount++;
      }
    }
  }

  public final void computeLayout(float textSize) {
    this.textPaint.setTextSize(textSize);
    // textBounds is taken from the paint at the size being tried. onDraw uses its top when
    // baseline alignment is off.
    this.textPaint.getTextBounds(this.text, 0, this.text.length(), this.textBounds);
    this.maxDigitWidth = this.maxCharDescent = this.maxCharAscent = 0;
    for (int i = 0; i < DIGITS.length; i++) {
      measureCharacter(DIGITS, i, true);
    }
    int separatorWidths = 0;
    for (int i = 0; i < this.textChars.length; i++) {
      // With measureOnlyDigits set, the text's own characters do not raise the maxima. Only their
      // widths are used, to add up the separators.
      float characterWidth = measureCharacter(this.textChars, i, !this.measureOnlyDigits);
      char character = this.textChars[i];
      if (this.separators.contains(character)) {
        separatorWidths += (int) characterWidth;
      }
    }
    // The cell gets spacing on both sides. For example, a widest digit of 30 px with 2 px spacing
    // gives a cell of 34 px.
    this.maxDigitWidth += (int) (2 * this.characterSpacing);
    if (this.monospaced) {
      // Worked example: "12:30" has 4 digits, so 34 × 4 = 136, and a colon 10 px wide gives a
      // width of 146.
      int monospacedTextWidth = this.maxDigitWidth * this.digitCount;
      this.textWidth = monospacedTextWidth + separatorWidths;
    } else {
      float textWidth = this.textPaint.measureText(this.text);
      // Non-monospace width is the natural advance of the string plus one spacing per character,
      // matching the spacing translate after each glyph in onDraw.
      this.textWidth = (int) (textWidth + this.characterSpacing * this.textChars.length);
    }
  }

  public int getBaseNumberHeight() {
    String baseNumbers = "1234567890";
    Rect baseNumberRect = new Rect();
    // Only the first nine characters, "123456789", are measured. The result is their height above
    // the baseline at the paint's current size.
    this.textPaint.getTextBounds(baseNumbers, 0, 9, baseNumberRect);
    return -baseNumberRect.top;
  }

  public int getBaseNumberHeightWithBottomPadding() {
    return getBaseNumberHeight() + this.maxCharDescent;
  }

  @Override
  public int getBaseline() {
    // The value reflects the last computeLayout call, so it is 0 until the view has been measured.
    return this.maxCharAscent;
  }

  public float getInnerVerticalPadding() {
    if (this.innerVerticalPadding != null){
      return this.innerVerticalPadding;
    }
    else {
      // By default each side gets 35% of the character height. For example, an ascent of 40 and a
      // descent of 10 give 17.5 px.
      return getMaxCharacterHeight() * 0.35f;
    }
  }

  @Override
  public final void onDraw(Canvas canvas) {
    this.textPaint.setColor(getCurrentTextColor());
    float horizontalOffset = 0;
    float verticalOffset = 0;
    switch (getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) {
      case Gravity.CENTER_HORIZONTAL:
        // The subtraction is integer arithmetic, so centring drops half a pixel when the
        // difference is odd. Left or start gravity keeps the offset at 0.
        horizontalOffset = (getWidth() - this.textWidth) / 2;
        break;
      case Gravity.RIGHT:
        horizontalOffset = getWidth() - this.textWidth;
    }

    // center vertical when text is smaller than height
    switch (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
      case Gravity.CENTER_VERTICAL:
        float textHeight = getMaxCharacterHeight();
        // Vertical centring applies only when the text plus padding on both sides fits the height.
        // Otherwise the offset stays 0 and falls back to the inner padding below.
        if ((getInnerVerticalPadding() * 2f) + textHeight < getHeight()) {
          verticalOffset = (getHeight() - getMaxCharacterHeight()) / 2f;
        }
        break;
      case Gravity.BOTTOM:
        verticalOffset = getHeight() - getMaxCharacterHeight();
        break;
    }

    // Any zero offset is replaced by the inner padding, whether it comes from top gravity, from
    // centring that did not fit, or from bottom gravity with a height equal to the text height.
    if (verticalOffset == 0) {
      verticalOffset = getInnerVerticalPadding();
    }

    canvas.translate(horizontalOffset, verticalOffset);

    if (this.monospaced) {
      for (int i = 0; i < this.textChars.length; i++) {
        char character = this.textChars[i];
        if (this.separators.contains(character)) {
          drawCharacter(canvas, i);
        } else {
          Rect characterRect = new Rect();
          this.textPaint.getTextBounds(this.textChars, i,
              1, characterRect);
          // xTrans is the empty space on each side of the glyph inside its cell. For example, a 34
          // px cell and a 20 px glyph give xTrans = 7.
          float xTrans = (this.maxDigitWidth - characterRect.width()) / 2f;
          if (this.drawDebugRects) {
            canvas.drawRect(new Rect(0, 0, this.maxDigitWidth,
                (int) getMaxCharacterHeight()), this.debugPaint);
          }
          // Removing the glyph's left bearing makes its ink start exactly at the padded cell edge.
          canvas.translate(-characterRect.left, 0);
          canvas.translate(xTrans, 0);
          if (this.useFontMetrics || this.alignToBaseline) {
            canvas.drawText(String.valueOf(this.textChars[i]), 0,
                this.maxCharAscent, this.textPaint);
          } else {
            canvas.drawText(String.valueOf(this.textChars[i]), 0,
                -this.textBounds.top, this.textPaint);
          }
          // The net move for each digit is −left + xTrans + left + width + xTrans = width +
          // 2·xTrans = maxDigitWidth. For example, 20 + 14 = 34, so every cell has the same width.
          canvas.translate(characterRect.left + characterRect.width(), 0);
          canvas.translate(xTrans, 0);
        }
      }
    } else {
      for (int i = 0; i < this.textChars.length; i++) {
        drawCharacter(canvas, i);
        canvas.translate(this.characterSpacing, 0);
      }
    }
  }

  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int parentWidth = widthSize;
    if (widthMode == MeasureSpec.UNSPECIFIED) {
      // With no width limit, the screen width serves as the limit for shrinking the font.
      parentWidth = getResources().getDisplayMetrics().widthPixels;
    }
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

    prepareText();

    // Each measure pass starts again from the TextView's own size, so a smaller view can grow the
    // text back.
    float textSize = super.getTextSize();

    if (this.reduceFontSizeToFit) {
      int failsafe = 0;
      do {
        this.computeLayout(textSize);
        // Worked example: size 100 with textWidth 1200 and parentWidth 1000 gives a ratio of 1.2,
        // which is above 1.05, so the scaled size is 83.3. The drop of 16.7 is at least the step,
        // so the size jumps to 83.3. A ratio of 1.03 takes the else branch and subtracts only the
        // step.
        if (((float) this.textWidth / parentWidth) > 1.05f) {
          float scaledTextSize = textSize / ((float) this.textWidth / parentWidth);
          float textSizeDiff = textSize - scaledTextSize;
          if (textSizeDiff < this.fontSizeStep) {
            textSize = textSize - this.fontSizeStep;
          } else {
            textSize = scaledTextSize;
          }
        } else {
          textSize = textSize - this.fontSizeStep;
        }
        // The loop stops once the text is narrower than the parent, or after 100 passes. The
        // layout kept comes from the last computeLayout call, so the reduced size computed after
        // it is not applied.
        failsafe++;
      } while ((this.textWidth >= parentWidth) && failsafe < 100);
    } else {
      this.computeLayout(textSize);
    }

    int measuredWidth = 0;
    switch (widthMode) {
      case MeasureSpec.UNSPECIFIED:
        // wrap content
        measuredWidth = this.textWidth;
        break;
      case MeasureSpec.AT_MOST:
        // wrap content, within the parent's limit
        measuredWidth = Math.min(this.textWidth, widthSize);
        break;
      case MeasureSpec.EXACTLY:
        // exact size or match parent
        measuredWidth = widthSize;
        break;
      default:
        break;
    }

    int measuredHeight = 0;
    switch (heightMode) {
      case MeasureSpec.UNSPECIFIED:
      case MeasureSpec.AT_MOST:
        // wrap content
        float textHeight = getMaxCharacterHeight();
        // Wrap-content height is the digit height plus inner padding on both sides. A height limit
        // in AT_MOST mode is ignored here.
        measuredHeight = (int) ((getInnerVerticalPadding() * 2f) + textHeight);
        break;
      case MeasureSpec.EXACTLY:
        // exact size or match parent
        measuredHeight = heightSize;
        break;
      default:
        break;
    }

    this.setMeasuredDimension(measuredWidth, measuredHeight);
  }

  public void setCharacterSpacing(float characterSpacing) {
    this.characterSpacing = characterSpacing;
    requestLayout();
    invalidate();
  }

  public void setDrawDebugRects(boolean drawDebugRects) {
    this.drawDebugRects = drawDebugRects;
    invalidate();
  }

  public void setInnerVerticalPadding(float innerVerticalPaddingPx) {
    this.innerVerticalPadding =
        Math.max(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f,
            getResources().getDisplayMetrics()), innerVerticalPaddingPx);

    requestLayout();
    invalidate();
  }

  public void setMeasureOnlyDigitsForMonospaceText(boolean measureOnlyDigits) {
    this.measureOnlyDigits = measureOnlyDigits;
    requestLayout();
    invalidate();
  }

  public void setMonospaceText(boolean monospaced) {
    this.monospaced = monospaced;
    requestLayout();
    invalidate();
  }

  public void setReduceFontSizeToFit(boolean reduceFontSizeToFit) {
    this.reduceFontSizeToFit = reduceFontSizeToFit;
    requestLayout();
    invalidate();
  }

  public void setText(String text) {
    super.setText(text);
    // Refreshes the cached text and character array that measuring and drawing use.
    this.text = text;
    prepareText();
    requestLayout();
    invalidate();
  }

  @Override
  public void setText(CharSequence text, BufferType type) {
    super.setText(text, type);
    // The TextView constructor calls this before this class's field initializers have run.
    if (this.separators != null) {
      this.text = getText().toString();
      prepareText();
      requestLayout();
      invalidate();
    }
  }

  @Override
  public void setTypeface(Typeface typeface) {
    // textPaint can still be null here when the TextView constructor applies a typeface before
    // this class's constructor body runs.
    if (this.textPaint == null) {
      this.textPaint = new Paint();
    }

    this.textPaint.setTypeface(typeface);
    requestLayout();
    invalidate();
  }
}
