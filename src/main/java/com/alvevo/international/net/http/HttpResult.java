/*
 * Parses a response body into a code, a message, an optional JSON data object and a version. parse
 * chooses XML when the text ends with "</xml>" and JSON otherwise. A parse error on either path
 * only sets the message and leaves the code unchanged, 0 if nothing was read yet. isSuccess checks
 * only that parsed code, not httpCode.
 */
package com.alvevo.international.net.http;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.StringReader;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 通用解析类：返回JSONObject构造类
 */
public class HttpResult {
    /**
     * Keeps the unparsed text for getRaw and toString.
     */
    private String raw;
    private int    httpCode;
    private int    code;
    private int    version;
    private String message;
    private JSONObject data;
    /**
     * Set only when the XML code is 200. The loop then keeps advancing the same parser to the end
     * of the document. Within this class it is read only by toString.
     */
    private XmlPullParser parser;

    public HttpResult setHttpCode(int httpCode) {
        this.httpCode = httpCode;
        return this;
    }

    /**
     * content must not be null, since endsWith would throw NullPointerException. Detection is by
     * suffix only, so XML followed by trailing whitespace goes to the JSON parser and fails there.
     */
    public void parse(String content) {
        raw = content;
        if (content.endsWith("</xml>")) {
            parseXml(content);
        } else {
            parseJson(content);
        }
    }

    private void parseXml(String content) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(content));
            int event;
            event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        // Tag names match case-insensitively. nextText reads the element's text,
                        // so <code>200</code> sets code 200. Non-numeric text throws
                        // NumberFormatException, which the catch below handles, leaving the code
                        // unchanged.
                        if ("code".equalsIgnoreCase(parser.getName())) {
                            int resultCode = Integer.parseInt(parser.nextText());
                            this.setCode(resultCode);
                            if (resultCode == 200) {
                                this.parser = parser;
                            }
                        } else if ("message".equalsIgnoreCase(parser.getName())) {
                            this.setMessage(parser.nextText());
                        }
                        break;
                    default:
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            // Replaces any message already read with the exception's message.
            message = e.getMessage();
        }
    }

    private void parseJson(String content) {
        try {
            JSONObject jsonObj = new JSONObject(content);
            // The message comes from the "info" key; optString gives "" when that key is absent.
            this.message = jsonObj.optString("info");
            // optInt yields 0 for a missing or non-numeric code and accepts a numeric string such
            // as "200".
            this.setCode(jsonObj.optInt("code"));
            if (jsonObj.has("data")) {
                // optJSONObject returns null when "data" is an array or a primitive, so data then
                // stays null and applyResult skips it.
                this.data = jsonObj.optJSONObject("data");
            }
            if (jsonObj.has("version")) {
                version = jsonObj.optInt("version");
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            // Only the JSONObject constructor can throw here, so this call has not set the code
            // and the result reads as failed with a format-error message.
            this.setMessage(App.getStringFormat(R.string.data_format_error));
        }
    }

    /**
     * httpCode is not consulted, so an HTTP 200 response whose body code is 500 still counts as a
     * failure.
     */
    public boolean isSuccess() {
        return code == 200;
    }

    public JSONObject getData() {
        return data;
    }

    public JSONObject getJson() {
        return getData();
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRaw() {
        return raw;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Prints the raw text under "data" and the parsed object under "json".
        return "HttpResult{" +
               ", code=" + code +
               ", message='" + message + '\'' +
               ", data='" + raw + '\'' +
               ", json=" + data +
               ", parser=" + parser +
               '}';
    }
}
