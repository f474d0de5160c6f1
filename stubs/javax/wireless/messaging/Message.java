// Stand-in for the phone's messaging API (WMA, JSR 120): a message to send.
package javax.wireless.messaging;

public interface Message {
}
