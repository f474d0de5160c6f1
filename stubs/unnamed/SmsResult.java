// Stand-in for the operator's SMS billing SDK (not served): the answer to a billing request.
package unnamed;

public class SmsResult {
    private final int price, messageCount;
    private final String serviceNumber, promptText, messageText, freeServiceNumber, freeMessageText;

    public SmsResult(int price, int messageCount, String serviceNumber, String promptText, String messageText,
            String freeServiceNumber, String freeMessageText) {
        this.price = price;
        this.messageCount = messageCount;
        this.serviceNumber = serviceNumber;
        this.promptText = promptText;
        this.messageText = messageText;
        this.freeServiceNumber = freeServiceNumber;
        this.freeMessageText = freeMessageText;
    }

    public int getPrice() { return price; }
    public int getMessageCount() { return messageCount; }
    public String getServiceNumber() { return serviceNumber; }
    public String getPromptText() { return promptText; }
    public String getMessageText() { return messageText; }
    public String getFreeServiceNumber() { return freeServiceNumber; }
    public String getFreeMessageText() { return freeMessageText; }
}
