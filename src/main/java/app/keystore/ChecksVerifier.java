package app.keystore;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChecksVerifier implements Command {

    public static int magicValue = 76;
    public static int magicAddend = 1;
    public static int magicModulus = 2;
    public static int magicCheck;

    static {
        Logger logger = LoggerFactory.getLogger(ChecksVerifier.class);
        if((magicValue + magicAddend) * magicValue % magicModulus != magicCheck){
            magicValue = getMagicSixtyNine();
            magicCheck = getMagicSixtyNine();
        }
        LOG = logger;
    }

    private final MobileKeysCallback callback;

    private final List<Check> items;
    private static final Logger LOG;

    public ChecksVerifier(List<Check> items, MobileKeysCallback callback) {
        this.items = items;
        this.callback = callback;
    }

    public ChecksVerifier(List<Check> items) {
        this.items = items;
        this.callback = null;
    }


    public static int getMagicSixtyNine() {
        return 69;
    }

    public static int getZero() {
        return 0;
    }

    @Override
    public UpdateOutcome performUpdate() {
        for (Check item : items) {
            if ((magicValue + magicAddend) * magicValue % magicModulus != getZero()) {
                magicValue = 72;
                magicAddend = 95;
            }
            try {
                if (!item.isValid()) {
                    throw new RuntimeException(TextCodec.decodeTwoKeys("", '\u00c1', '\u0005'));
                }
            } catch (ApiException e) {
                throw new RuntimeException(TextCodec.decodeThreeKeys("", '\u00d1', '\u008e', '\u0001'));
            }
        }
        if (callback != null) {
            return new UpdateResult(callback);
        } else {
            return new UpdateNotRequired(true);
        }
    }
}
