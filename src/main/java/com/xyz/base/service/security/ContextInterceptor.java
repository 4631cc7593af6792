/*
 * Retrofit converter factory that leaves request bodies to Gson and, for responses, can decrypt
 * the raw text, check a session tag and a return code, and only then let Gson parse it. When
 * Retrofit asks for a response converter, responseBodyConverter reads the method annotations to
 * fix the decryption type and which checks run, and builds them into a ResponseBodyConverter. Each
 * convert call reads the body text once, decrypts it if needed, runs the tag check before the code
 * check, and hands the same text to the Gson converter. The accepted return codes are loaded from
 * resources in the constructor and shared by every response converter this factory creates.
 */
package com.xyz.base.service.security;

import android.content.Context;
import android.text.TextUtils;

import com.xyz.base.service.ContextHolder;
import com.xyz.base.service.R;
import com.xyz.base.utils.CodecUtils;
import com.xyz.base.utils.Logger;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

/**
 * 业务网络加解密拦截
 */
public class ContextInterceptor extends Converter.Factory {
    /**
     * Does all JSON mapping; the wrappers below only prepare or inspect the text around it.
     */
    private final GsonConverterFactory delegate = GsonConverterFactory.create();

    /**
     * Return codes that checkRetCode lets through. If the resource cannot be read this stays
     * empty, and then every quoted code value fails checkRetCode.
     */
    private String[] whiteRetCodes = new String[0];

    /**
     * Instantiates a new context interceptor.
     *
     * @param context the context
     */
    public ContextInterceptor(Context context) {
        // Any failure while reading the array is printed and swallowed, so the factory can still
        // be built.
        try {
            whiteRetCodes = context.getResources().getStringArray(R.array.white_ret_codes);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                              Annotation[] parameterAnnotations,
                              Annotation[] methodAnnotations,
                              Retrofit retrofit) {
        // Requests go through unchanged: the wrapper only forwards to the Gson converter.
        return new ContextInterceptor.RequestBodyConverter<>(delegate.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit));
    }


    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                              Annotation[] annotations,
                              Retrofit retrofit) {
        // The base URL and the path are joined only for the converter's log lines.
        String baseUrl = retrofit.baseUrl().toString();
        SecurityType decryptType;
        // By default the return code is checked and the session tag is not; CheckRequired and
        // CheckOptional override these.
        boolean checkRetCode = true;
        boolean checkRetTag = false;

        String urlPath = "";
        // Without a SecurityAnnotation the type stays NONE and the body is parsed as plain JSON.
        SecurityType dt = SecurityType.NONE;
        for (Annotation anno : annotations) {
            String annotationStr = anno.toString();
            String annotationName = anno.annotationType().getName();

            if (annotationName.equalsIgnoreCase(retrofit2.http.GET.class.getName())
                    || annotationName.equalsIgnoreCase(POST.class.getName())
                    || annotationName.equalsIgnoreCase(PUT.class.getName())
                    || annotationName.equalsIgnoreCase(retrofit2.http.DELETE.class.getName())
                    || annotationName.equalsIgnoreCase(Url.class.getName())) {
                // 从请求方法注解的文本中取出相对路径
                String patternStr = String.format("@%s\\(value=/(.*?)\\)", annotationName);
                // When toString gives text like @retrofit2.http.GET(value=/user/info), group 1 is
                // user/info, which is then appended to the base URL; a value that does not start
                // with a slash leaves urlPath empty.
                Pattern pattern = Pattern.compile(patternStr);
                Matcher matcher = pattern.matcher(annotationStr);
                if (matcher.find()) {
                    urlPath = matcher.group(1).trim();
                }
            } else if (annotationName.equalsIgnoreCase(SecurityAnnotation.class.getName())) {
                // If an annotation kind appears more than once, the last one read wins.
                dt = ((SecurityAnnotation) anno).type();
            } else if (annotationName.equalsIgnoreCase(CheckRequired.class.getName())) {
                checkRetCode = ((CheckRequired) anno).check();
            } else if (annotationName.equalsIgnoreCase(CheckOptional.class.getName())) {
                checkRetTag = ((CheckOptional)anno).check();
            }

        }

        decryptType = dt;
        // Settings are fixed per converter, so each endpoint keeps its own decryption and check
        // rules.
        return new ContextInterceptor.ResponseBodyConverter<>(delegate.responseBodyConverter(type, annotations, retrofit), String.format("%s%s", baseUrl, urlPath), decryptType, checkRetCode, checkRetTag);
    }

    /**
     * The type Request body converter.
     *
     * @param <T> the type parameter
     */
    public class RequestBodyConverter<T> implements Converter<T, RequestBody> {
        private Converter<T, RequestBody> converter;

        /**
         * Instantiates a new Request body converter.
         *
         * @param converter the converter
         */
        RequestBodyConverter(Converter<T, RequestBody> converter) {
            this.converter = converter;
        }

        @Override
        public RequestBody convert(T value) throws IOException {
            // A null delegate yields a null body instead of an exception.
            return converter != null ? converter.convert(value) : null;
        }
    }


    /**
     * The type Response body converter.
     *
     * @param <T> the type parameter
     */
    public class ResponseBodyConverter<T> implements Converter<ResponseBody, T> {

        private Converter<ResponseBody, T> converter;
        /**
         * Used only in the constructor's log output.
         */
        private final String urlPath;
        private final SecurityType decryptType;
        /**
         * Flags copied from CheckRequired and CheckOptional; they decide which checks convert
         * runs.
         */
        private boolean checkRetCode;
        private boolean checkRetTag;

        /**
         * Instantiates a new Response body converter.
         *
         * @param converter     the converter
         * @param urlPath       the url path
         * @param decryptType   the decrypt type
         * @param checkRetCode  the check ret code
         * @param checkRetTag   the check ret tag
         */
        ResponseBodyConverter(Converter<ResponseBody, T> converter, String urlPath, SecurityType decryptType, boolean checkRetCode,boolean checkRetTag) {
            this.converter = converter;
            this.urlPath = urlPath;
            this.decryptType = decryptType;
            this.checkRetCode = checkRetCode;
            this.checkRetTag = checkRetTag;

            Logger.verbose("XyzResponseBodyConverter >>> " + urlPath);
            Logger.verbose("XyzResponseBodyConverter >>> decryptType: " + decryptType + ", checkRetCode: " + checkRetCode +", checkRetTag: "+checkRetTag);
        }

        private void checkRetCode(String content) {
            // Only a quoted value is matched, and the first match in the text is used even if it
            // sits in a nested object; a numeric code such as "code":0 finds nothing and the check
            // passes with a warning.
            String regexCode = "\"code\":\"(.*?)\"";
            Pattern patternCode = Pattern.compile(regexCode);
            Matcher codeMatcher = patternCode.matcher(content);
            if (codeMatcher.find()) {
                // A non-empty mock code from ContextHolder replaces the parsed one, so the
                // whitelist test and the exception both use the mock value.
                String retCode = ContextHolder.INSTANCE.getMockAuthRetcode();
                if (TextUtils.isEmpty(retCode)) {
                    retCode = codeMatcher.group(1).trim();
                }

                boolean isPassInspection = false;
                // Exact, case-sensitive comparison; the loop stops at the first match.
                for (String item : whiteRetCodes) {
                    isPassInspection = item.equals(retCode);
                    if (isPassInspection) break;
                }

                if (!isPassInspection) {
                    // The message is optional: if there is no quoted message field, the exception
                    // carries a null message.
                    String regexMsg = "\"message\":\"(.*?)\"";
                    Pattern patternMsg = Pattern.compile(regexMsg);
                    Matcher msgMatcher = patternMsg.matcher(content);
                    String msg = null;
                    if (msgMatcher.find()) {
                        msg = msgMatcher.group(1).trim();
                    }

                    // This propagates out of convert, so the caller gets it instead of a parsed
                    // object.
                    throw new SvcException(retCode, msg);
                }
            } else {
                Logger.warn("codeMatcher not find");
            }
        }

        private void checkRetTag(String content) {
            Logger.verbose("Check ret tag.");
            //返回会话值
            String regex = ".+\"tag\":\"(.*?)\".+";
            // Both .+ parts need at least one character around the tag field, and the greedy
            // leading .+ makes the last tag field win; for {"tag":"a1","code":"0"} group 1 is a1.
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(content);
            if (matcher.find()) {
                String retTag = matcher.group(1).trim();
                String nativeTag = SvcSecManager.INSTANCE.getSessionId();

                Logger.verbose("Ret tag >>> " + retTag);
                Logger.verbose("Local tag >>> " + nativeTag);

                // The tag must equal the current session id exactly; any difference throws
                // NetworkAbnormalException.
                if (!nativeTag.equals(retTag))
                    throw new NetworkAbnormalException();
            } else {
                Logger.warn("tagMatcher not find");
            }
        }

        /**
         * Synchronized on this converter, so calls through the same endpoint converter decrypt one
         * at a time.
         */
        private synchronized String decryptBody(final SecurityType decryptType, final String content) {
            String resultContent = content;

            if (decryptType == SecurityType.NONE) {
                return resultContent;
            }

            try {
                // COMMON and DEVICE_RELATED pick the two decryption routines of the shared SvcSec
                // object; any other type returns the text unchanged.
                switch (decryptType) {
                    case COMMON:
                        resultContent = SvcSecManager.INSTANCE.getSvcSec().decrypt_response(content);
                        break;
                    case DEVICE_RELATED:
                        resultContent = SvcSecManager.INSTANCE.getSvcSec().decrypt_independent_response(content);
                        break;
                    default:
                        break;
                }
            } catch (Throwable error) {
                Logger.errorFormat("decrypt error for: %s", content);
                error.printStackTrace();
                // A null result makes convert throw DataAbnormalException, so decryption errors
                // never reach the Gson converter.
                resultContent = null;
            }

            return resultContent;
        }

        @Override
        public T convert(ResponseBody value) throws IOException {
            Logger.verbose("mDecryptType >>> " + decryptType);

            // Stays null until the body text has been read; later steps test it so the stream is
            // read at most once.
            String plainBody = null;
            String contentCipher;

            if (decryptType != SecurityType.NONE) {
                // string() consumes the body, so from here on only plainBody is used.
                contentCipher = value.string();
                Logger.verbose("Body >>> " + contentCipher);
                // Encrypted responses must be Base64 text; anything else is rejected before
                // decryption.
                boolean isCipherType = CodecUtils.INSTANCE.isBase64(contentCipher);
                if (!isCipherType) {
                    throw new NetworkAbnormalException();
                }

                Logger.info("DecryptType is " + decryptType);
                long t1 = System.currentTimeMillis();
                plainBody = decryptBody(decryptType, contentCipher);
                long t2 = System.currentTimeMillis();
                Logger.verboseFormat(">>> COST: %dms, DECRYPTED: %s", (t2 - t1), plainBody);

                // Both a null from a failed decryption and an empty result end here.
                if (TextUtils.isEmpty(plainBody)) {
                    throw new DataAbnormalException();
                }
            }

            // 响应体只能读取一次，读出的内容留给后续检查与转换使用
            if (checkRetTag) {
                // With no decryption the body is first read here; if both checks run, the code
                // check reuses this text.
                if (plainBody == null) {
                    plainBody = value.string();
                }
                this.checkRetTag(plainBody);
            }

            if (checkRetCode) {
                if (plainBody == null) {
                    plainBody = value.string();
                }
                this.checkRetCode(plainBody);
            }

            T instance = null;
            if (converter != null) {
                if (plainBody != null) {
                    // The stream is already consumed, so the text is wrapped in a new body with
                    // the original content type for Gson.
                    instance = converter.convert(ResponseBody.create(value.contentType(), plainBody));
                } else {
                    // Reached only when nothing has read the body: no decryption and both checks
                    // off.
                    instance = converter.convert(value);
                }
            } else {
                // Without a delegate the method returns null.
                Logger.info("mBodyTConverter is null");
            }
            return instance;
        }
    }
}
