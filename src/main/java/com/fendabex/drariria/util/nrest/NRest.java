package com.fendabex.drariria.util.nrest;

import com.fendabex.drariria.core.nrest.annotation.Body;
import com.fendabex.drariria.core.nrest.annotation.Field;
import com.fendabex.drariria.core.nrest.annotation.GET;
import com.fendabex.drariria.core.nrest.annotation.POST;
import com.fendabex.drariria.core.nrest.annotation.Path;
import com.fendabex.drariria.core.nrest.annotation.Query;
import com.fendabex.drariria.util.Nson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Makes an annotated service interface callable: each method returns an Executor that sends the
 * request over HttpURLConnection when executed.
 *
 * - {name} in the @GET/@POST path is replaced by the URL-encoded @Path argument.
 * - @Query arguments are appended to the query; a null one is left out.
 * - @Field arguments make an application/x-www-form-urlencoded body (null left out).
 * - A @Body argument is sent as JSON (Nson). A POST with neither sends an empty body.
 * - The answer is parsed to the Executor's type argument: String as the text, Void as nothing,
 *   anything else from JSON. A non-2xx status gives a Response whose errorBody is the text.
 */
public class NRest {

    /**
     * Where and as whom calls are sent; asked again on every execute.
     */
    public interface Host {
        String getBaseUrl();

        /**
         * Sent as the Authorization header when not empty.
         */
        String getAuthorization();
    }

    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 30000;

    public static <S> S create(Class<S> service, final Host host) {
        return service.cast(Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getDeclaringClass() == Object.class) {
                            return invokeObjectMethod(proxy, method, args);
                        }
                        return new HttpCall<Object>(host, method, args == null ? new Object[0] : args);
                    }
                }));
    }

    private static Object invokeObjectMethod(Object proxy, Method method, Object[] args) {
        if ("equals".equals(method.getName())) {
            return proxy == args[0];
        }
        if ("hashCode".equals(method.getName())) {
            return System.identityHashCode(proxy);
        }
        return "NRest proxy";
    }

    /**
     * Percent-encodes a query or form value. %XX escapes already in the value are kept, because
     * callers pass the full user id URL-encoded (DraririaSdk.getEncodedFullUserId).
     */
    static String encodeValue(String value) {
        StringBuilder sb = new StringBuilder();
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
                    || b == '-' || b == '.' || b == '_' || b == '~') {
                sb.append((char) b);
            } else if (b == '%' && i + 2 < bytes.length && isHex(bytes[i + 1]) && isHex(bytes[i + 2])) {
                sb.append('%');
            } else {
                sb.append('%').append(Character.toUpperCase(Character.forDigit(b >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
            }
        }
        return sb.toString();
    }

    private static boolean isHex(byte b) {
        return Character.digit(b, 16) >= 0;
    }

    private static String encodePath(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static class HttpCall<T> implements Executor<T> {
        private final Host host;
        private final String httpMethod;
        private final String pathAndQuery;
        private final String contentType;
        private final byte[] body;
        private final Type resultType;

        HttpCall(Host host, Method method, Object[] args) {
            this.host = host;

            GET get = method.getAnnotation(GET.class);
            POST post = method.getAnnotation(POST.class);
            if (get != null) {
                httpMethod = "GET";
            } else if (post != null) {
                httpMethod = "POST";
            } else {
                throw new IllegalArgumentException("no @GET or @POST on " + method.getName());
            }
            String path = get != null ? get.value() : post.value();

            StringBuilder query = new StringBuilder();
            StringBuilder form = null;
            Object jsonBody = null;
            Annotation[][] annotations = method.getParameterAnnotations();
            for (int i = 0; i < args.length; i++) {
                for (Annotation a : annotations[i]) {
                    if (a instanceof Path) {
                        path = path.replace("{" + ((Path) a).value() + "}", encodePath(String.valueOf(args[i])));
                    } else if (a instanceof Query) {
                        if (args[i] != null) {
                            query.append(query.length() == 0 ? '?' : '&')
                                    .append(encodeValue(((Query) a).value())).append('=')
                                    .append(encodeValue(String.valueOf(args[i])));
                        }
                    } else if (a instanceof Field) {
                        if (form == null) {
                            form = new StringBuilder();
                        }
                        if (args[i] != null) {
                            if (form.length() > 0) {
                                form.append('&');
                            }
                            form.append(encodeValue(((Field) a).value())).append('=')
                                    .append(encodeValue(String.valueOf(args[i])));
                        }
                    } else if (a instanceof Body) {
                        jsonBody = args[i];
                    }
                }
            }
            pathAndQuery = path + query;

            if (form != null) {
                contentType = "application/x-www-form-urlencoded; charset=UTF-8";
                body = form.toString().getBytes(StandardCharsets.UTF_8);
            } else if (jsonBody != null) {
                contentType = "application/json; charset=UTF-8";
                body = Nson.toJson(jsonBody).getBytes(StandardCharsets.UTF_8);
            } else {
                contentType = null;
                body = new byte[0];
            }

            resultType = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
        }

        @Override
        public Response<T> execute() throws IOException {
            String baseUrl = host.getBaseUrl();
            if (baseUrl == null || baseUrl.isEmpty()) {
                throw new IOException("no server url");
            }
            while (baseUrl.endsWith("/")) {
                baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
            }

            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + pathAndQuery).openConnection();
            try {
                connection.setRequestMethod(httpMethod);
                connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
                connection.setReadTimeout(READ_TIMEOUT_MS);
                connection.setUseCaches(false);
                connection.setRequestProperty("Accept", "application/json");

                String authorization = host.getAuthorization();
                if (authorization != null && !authorization.isEmpty()) {
                    connection.setRequestProperty("Authorization", authorization);
                }

                if ("POST".equals(httpMethod)) {
                    connection.setDoOutput(true);
                    if (contentType != null) {
                        connection.setRequestProperty("Content-Type", contentType);
                    }
                    connection.setFixedLengthStreamingMode(body.length);
                    OutputStream out = connection.getOutputStream();
                    try {
                        out.write(body);
                    } finally {
                        out.close();
                    }
                }

                int code = connection.getResponseCode();
                boolean successful = code >= 200 && code < 300;
                String text = readText(successful ? connection.getInputStream() : connection.getErrorStream());
                if (successful) {
                    return new Response<T>(code, parse(text), null);
                }
                return new Response<T>(code, null, text);
            } finally {
                connection.disconnect();
            }
        }

        @SuppressWarnings("unchecked")
        private T parse(String text) {
            if (resultType == String.class) {
                return (T) text;
            }
            if (resultType == Void.class || text.isEmpty()) {
                return null;
            }
            return (T) Nson.fromJson(text, resultType);
        }

        private static String readText(InputStream in) throws IOException {
            if (in == null) {
                return "";
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        }
    }
}
