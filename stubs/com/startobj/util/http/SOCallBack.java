// Stand-in for the SDK's utility library (com.startobj.util), written from this project's calls.
package com.startobj.util.http;

public interface SOCallBack {

    /** Answers of one request, on the main thread; onFinished comes last, whatever happened. */
    interface SOCommonCallBack<T> {
        void onSuccess(T result);

        void onHttpError(Throwable ex, boolean isOnCallback);

        void onCodeError(CodeErrorException cex);

        void onFinished();
    }

    /** The server answered with an HTTP status other than 200. */
    class CodeErrorException extends Exception {
        private final int code;

        public CodeErrorException(int code) {
            super("HTTP " + code);
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
