/*
 * Error values passed to the host app's listener callbacks. The shared constants carry no trace
 * id. Builder.build copies a constant's code and name into a new instance with the trace id set,
 * and the constant itself stays unchanged. There is no equals override, so a built copy is a
 * different object from its base, and getCode is what identifies the kind.
 */
package com.fendabex.drariria;

/**
 * An error reported to the host app. The constants are the kinds of error; a Builder makes a copy
 * of one of them that also carries the server's trace id.
 */
public class DraririaError {

    public static final DraririaError INVALID_REQUEST = new DraririaError(1, "INVALID_REQUEST");
    public static final DraririaError NETWORK_ERROR = new DraririaError(2, "NETWORK_ERROR");
    public static final DraririaError INTERNAL_ERROR = new DraririaError(3, "INTERNAL_ERROR");
    public static final DraririaError MEDIATION_ERROR = new DraririaError(4, "MEDIATION_ERROR");
    public static final DraririaError SERVER_SETTING_ERROR = new DraririaError(5, "SERVER_SETTING_ERROR");
    public static final DraririaError GOOGLE_FAMILY_ERROR = new DraririaError(6, "GOOGLE_FAMILY_ERROR");
    public static final DraririaError NO_FILL = new DraririaError(7, "NO_FILL");
    public static final DraririaError TIME_OUT = new DraririaError(8, "TIME_OUT");
    public static final DraririaError TIME_LIMIT = new DraririaError(9, "TIME_LIMIT");
    public static final DraririaError SHOW_CALLED_BEFORE_LOAD = new DraririaError(10, "SHOW_CALLED_BEFORE_LOAD");

    private final int code;
    private final String name;
    private final String xb3TraceId;

    private DraririaError(int code, String name) {
        this(code, name, null);
    }

    private DraririaError(int code, String name, String xb3TraceId) {
        this.code = code;
        this.name = name;
        this.xb3TraceId = xb3TraceId;
    }

    public int getCode() {
        return code;
    }

    public String getXb3TraceId() {
        return xb3TraceId;
    }

    @Override
    public String toString() {
        // For example, NO_FILL prints "NO_FILL(7)", and a copy built with trace id abc prints
        // "NO_FILL(7) xb3TraceId:abc".
        return name + "(" + code + ")" + (xb3TraceId == null ? "" : " xb3TraceId:" + xb3TraceId);
    }

    public static class Builder {
        private String xb3TraceId;

        public Builder xb3TraceId(String xb3TraceId) {
            this.xb3TraceId = xb3TraceId;
            return this;
        }

        /**
         * A builder can be reused: each build takes the trace id set at that moment. If none was
         * ever set it is null, and the copy prints just like its base.
         */
        public DraririaError build(DraririaError base) {
            return new DraririaError(base.code, base.name, xb3TraceId);
        }
    }
}
