package com.misator.ame.common.exception;

/**
 * Failure of an engine service call, identified by its response code (unchecked: the service
 * methods throw it without declaring it).
 * <p>
 * Its text form (toString, and so the "Caused by:" lines of a stack trace that reach a remote
 * caller) is {@code <class name>: <response code>: <message>}; {@link #deserialize(String)} reads
 * the code and message back from such a text.
 */
public class AMEException extends RuntimeException
{
    private static final long serialVersionUID = -1493812733018560934L;

    private static final String SEPARATOR = ": ";

    private static final String CAUSED_BY = "Caused by: ";

    private final String responseCode;

    /**
     * The message is the code itself.
     */
    public AMEException(String responseCode)
    {
        super(responseCode);
        this.responseCode = responseCode;
    }

    /**
     * The message is the caller's own detail text, or the bundle text when there is none.
     */
    public AMEException(ResponseMessage responseMessage)
    {
        super(null == responseMessage.getMyselfResponseMsg() ? responseMessage.getResponseMsg()
                : responseMessage.getMyselfResponseMsg());
        this.responseCode = responseMessage.getResponseCode();
    }

    private AMEException(String responseCode, String message)
    {
        super(message);
        this.responseCode = responseCode;
    }

    public String getResponseCode()
    {
        return responseCode;
    }

    /**
     * Rebuilds an AMEException from a text that holds one in its text form, such as the message of
     * a remote call that failed with it. Without such a part the whole text is taken as that form
     * without the class name. The code is the text up to the first ": " (or the whole text), the
     * message the rest of that line up to a following "Caused by: ".
     *
     * @param text text holding the exception's text form
     * @return the exception
     */
    public static AMEException deserialize(String text)
    {
        if (null == text)
        {
            return new AMEException(null, null);
        }
        String rest = text;
        String marker = AMEException.class.getName() + SEPARATOR;
        int start = text.indexOf(marker);
        if (start >= 0)
        {
            rest = text.substring(start + marker.length());
        }
        int lineEnd = rest.indexOf('\n');
        if (lineEnd >= 0)
        {
            rest = rest.substring(0, lineEnd);
        }
        int causeStart = rest.indexOf(CAUSED_BY);
        if (causeStart >= 0)
        {
            rest = rest.substring(0, causeStart);
        }
        rest = rest.trim();
        int sep = rest.indexOf(SEPARATOR);
        if (sep < 0)
        {
            int colon = rest.indexOf(':');
            String code = colon < 0 ? rest : rest.substring(0, colon);
            return new AMEException(code.trim(), code.trim());
        }
        return new AMEException(rest.substring(0, sep).trim(), rest.substring(sep + SEPARATOR.length()).trim());
    }

    @Override
    public String toString()
    {
        String message = getLocalizedMessage();
        StringBuilder text = new StringBuilder(getClass().getName()).append(SEPARATOR).append(responseCode);
        if (null != message && !message.equals(responseCode))
        {
            text.append(SEPARATOR).append(message);
        }
        return text.toString();
    }
}
