package com.allaren.image.download;

/**
 * How often a failed download is tried again, and the url each retry uses.
 */
public class RetrySettings {

    public interface UrlRewriter {
        String a(String url, int retryCount);
    }

    private int retryCount;
    private UrlRewriter rewriter;

    public void a(int retryCount) {
        this.retryCount = retryCount;
    }

    public void a(UrlRewriter rewriter) {
        this.rewriter = rewriter;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String rewrite(String url, int retryCount) {
        return rewriter == null || retryCount == 0 ? url : rewriter.a(url, retryCount);
    }
}
