/*
 * Stand-in for DSBridge-Android (wendu.dsbridge), which no registry serves: own code written from
 * the app's calls. A WebView whose page calls native objects by method name:
 *  - page to native: the page calls _dsbridge.call(method, args), args being JSON
 *    {"data": payload, "_dscbstub": callback name}; "ns.method" picks an object added under a
 *    namespace, a plain name the one added with none. The method (Object data,
 *    CompletionHandler<String>) runs with the payload; its complete(value) calls the page's
 *    callback with the value.
 *  - native to page: callHandler(method, args) calls window._handleMessageFromNative in the page.
 */
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {
    private final Map<String, Object> objects = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private int callId;

    public DWebView(Context context) {
        this(context, null);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        super.addJavascriptInterface(new Bridge(), "_dsbridge");
    }

    public void addJavascriptObject(Object object, String namespace) {
        objects.put(namespace == null ? "" : namespace, object);
    }

    public void removeJavascriptObject(String namespace) {
        objects.remove(namespace == null ? "" : namespace);
    }

    public void callHandler(String method, Object[] args) {
        try {
            JSONObject msg = new JSONObject().put("method", method).put("callbackId", ++callId)
                    .put("data", new JSONArray(args == null ? new Object[0] : args).toString());
            evaluate("window._handleMessageFromNative(" + msg + ")");
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void evaluate(String script) {
        main.post(() -> evaluateJavascript(script, null));
    }

    /** The object the page calls. */
    class Bridge {
        @JavascriptInterface
        public String call(String methodName, String args) {
            try {
                int dot = methodName.lastIndexOf('.');
                Object target = objects.get(dot < 0 ? "" : methodName.substring(0, dot));
                String name = methodName.substring(dot + 1);
                JSONObject arg = new JSONObject(args == null || args.isEmpty() ? "{}" : args);
                Object data = arg.has("data") ? arg.get("data") : null;
                String callback = arg.optString("_dscbstub", null);
                if (target == null) return error(methodName);
                Method m = target.getClass().getMethod(name, Object.class, CompletionHandler.class);
                if (m.getAnnotation(JavascriptInterface.class) == null) return error(methodName);
                m.invoke(target, data, (CompletionHandler<Object>) value -> {
                    if (callback == null) return;
                    try {
                        evaluate(callback + "(" + new JSONObject().put("code", 0).put("data", value) + ")");
                    } catch (Exception e) {
                        throw new IllegalArgumentException(e);
                    }
                });
                return new JSONObject().put("code", 0).toString();
            } catch (NoSuchMethodException e) {
                return error(methodName);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        private String error(String method) {
            return "{\"code\":-1,\"data\":\"method " + method + " is not found\"}";
        }
    }
}
