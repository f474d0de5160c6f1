// Stand-in for the phone's messaging API (WMA, JSR 120): a text message.
package javax.wireless.messaging;

/**
 * Unlike WMA's TextMessage, no getPayloadText.
 */
public interface TextMessage extends Message {
    void setPayloadText(String text);
}
