/*
 * Forwards render signals to a RenderSignalSender, keyed either by a fallback ID or by the
 * request_id found in the signals JSON. Results are ignored when null or when type is 2, and X
 * does nothing.
 */
package ads.signal;

import android.text.TextUtils;

import com.google.android.gms.internal.ads.kw0;
import com.google.android.gms.internal.ads.xo0;

import runtime.RuntimeContext;

import org.json.JSONException;
import org.json.JSONObject;

public final class RenderSignalsListener implements xo0 {
    public final kw0 config;
    public final RenderSignalSender processor;
    public final String fallbackId;
    public final int type;

    public RenderSignalsListener(
            kw0 config,
            RenderSignalSender processor,
            String fallbackId,
            int type) {
        this.config = config;
        this.processor = processor;
        this.fallbackId = fallbackId;
        this.type = type;
    }

    @Override
    public final void a(SignalResult result) {
        if (result != null && type != 2) {
            // With no JSON, the raw signals are sent under fallbackId; with JSON, the JSON string
            // itself is sent, keyed by its own request_id.
            if (TextUtils.isEmpty(result.signalsJson)) {
                processor.send(fallbackId, result.signals, config);
            } else {
                String signalsJson = result.signalsJson;
                String requestId = null;

                try {
                    // optString returns "" when request_id is absent, and a parse failure leaves
                    // requestId null; in both cases the check below sends nothing.
                    requestId = new JSONObject(signalsJson).optString("request_id");
                } catch (JSONException e) {
                    RuntimeContext.instance.exceptionReporter.report("RenderSignals.getRequestId", e);
                }

                if (!TextUtils.isEmpty(requestId)) {
                    processor.send(requestId, result.signalsJson, config);
                }
            }
        }
    }

    @Override
    public final void X(String str) {
        // Empty implementation
    }
}
