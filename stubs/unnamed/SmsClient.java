// Stand-in for the operator's SMS billing SDK (not served). It works the billing out
// from the request alone: one message for each yuan of the amount, sent to the
// service number followed by the service code; a free message only when one is given.
// It sends nothing itself: the game sends each message with MathUtil.sendSms.
package unnamed;

public class SmsClient {
    public static SmsResult requestBilling(String serviceNumber, String serviceCode, String freeNumber, String freeText, String amount) {
        int total = Integer.parseInt(amount);
        String number = serviceNumber + serviceCode;
        return new SmsResult(1, total, number,
                "本次服务共" + total + "元，由" + number + "代收。",
                serviceCode + "#" + total, freeNumber, freeText);
    }
}
