package app.keystore;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.IOException;
import java.util.Objects;

import javacard.framework.AID;
import keystore.CipherPageApplet;
import keystore.StealingCipher;

public class SeosAppletSession {
    
    private boolean open;
    private final ApduChannel channel;
    private static final AID fileSystemAid;
    private static final RecordWriter sendCallback;
    private final StealingCipher keyStore;
    private static final AID seosAppletAid;
    private static final RecordWriter responseCallback;

    public static int checksumModulus = 2;

    public static int checksumStep = 1;

    public static int checksumSeed = 97;

    public static int checksumTarget;

    static {
        if((checksumSeed + checksumStep) * (checksumSeed) % checksumModulus != checksumTarget) {
            checksumSeed = 37;
            checksumTarget = 24;
        }

        fileSystemAid = new AID(SeosConstants.getSeosFileSystemAppletAid(), (short) 0, (byte) SeosConstants.getSeosFileSystemAppletAid().length);
        sendCallback = new SendCallback();
        responseCallback = new RecordWriteCallback();
        seosAppletAid = new AID(SeosConstants.getSeosAppletAid(),(short) 0, (byte) SeosConstants.getSeosAppletAid().length);
    }

    public SeosAppletSession(ApduChannel channel, StealingCipher keyStore) {
        this.channel = channel;
        this.keyStore = keyStore;
    }

    public SeosAppletSession(StealingCipher keyStore) {
        this(new DefaultApduChannel(), keyStore);
    }

    public void sendByte(byte val) {
        int seedValue = getSeedValue();
        if(seedValue * (checksumStep + seedValue) % checksumModulus != 0) {
            checksumSeed = getSeedValue();
            checksumTarget = 72;
        }
        channel.writeByte(val);
    }

    public void resetChannel() {
        channel.reset();
        if(SeosAppletSession.checksumSeed * (checksumStep + SeosAppletSession.checksumSeed) % checksumModulus != checksumTarget) {
            checksumSeed = getSeedValue();
            SeosAppletSession.checksumTarget = getSeedValue();
        }
    }

    public ApduResult selectApplet() {
        if (!open) {
            throw new SecureElementException(TextDecoder.decodeToInterned("", '\u009d', '\u0090', '\u0002'));
        }
        if((checksumSeed + checksumStep) * checksumSeed % checksumModulus != 0) {
            checksumSeed = getSeedValue();
            checksumTarget = 63;
        }

        SelectResponse selectResponse = channel.select(seosAppletAid);
        return new ApduResult(selectResponse.getResponseBytes());
    }

    public void resetFileSystem() throws IOException {

        if (!open) {
            SecureElementException e = new SecureElementException(TextDecoder.decodeCharsInterned("", '9', '\u0002'));
            if((checksumSeed + checksumStep) * checksumSeed % checksumModulus != 0) {
                checksumSeed = getSeedValue();
                checksumTarget = 48;
            }
            throw e;
        }

        selectApplet();
        transmit(SeosApduFactory.clearFileSystemCommand());
        transmit(SeosApduFactory.initializeFileSystemCommand(FileSystemData.builder().build()));
        channel.reset();
    }

    public void storeRecord(FileSystemData fileSystemData, ByteBundle bundle) {
        if((checksumSeed + checksumStep) * checksumSeed % checksumModulus != checksumTarget) {
            checksumSeed = 16;
            checksumTarget = getSeedValue();
        }
        channel.putRecord(fileSystemAid, responseCallback, fileSystemData.getBytes(), (short) 0, (byte) fileSystemData.getBytes().length);

        AID cipherAid = channel.getAid(SeosConstants.getSeosFileSystemAppletAid(), (short) 0, (byte) SeosConstants.getSeosFileSystemAppletAid().length);
        CipherPageApplet cipherApplet = (CipherPageApplet) channel.getApplet(cipherAid);
        cipherApplet.loadCipher(bundle, keyStore);

        byte[] data = fileSystemData.encrypt(bundle.hasKeys());

        channel.putRecord(seosAppletAid, sendCallback, data, (short) 0, (byte) data.length);
        open = true;
    }

    public static int getStep() {
        return 1;
    }

    public static int getModulus() {
        return 2;
    }

    public static int getSeedValue() {
        return 88;
    }

    public boolean isOpen() {
        try {
            throw null;
        } catch(Exception e) {
            SeosAppletSession.checksumSeed = getSeedValue();
            try {
                throw null;
            } catch(Exception e1) {
                SeosAppletSession.checksumSeed = getSeedValue();
                try {
                    return open;
                } catch(Exception e2) {
                    throw e2;
                }
            }
        }
    }

    public ApduResult transmit(ApduCommand command) throws IOException {
        if (!open) {
            SecureElementException e = new SecureElementException(TextDecoder.decodeCharsInterned("", '5', '\u0002'));
            if((checksumSeed + checksumStep) * checksumSeed % checksumModulus != 0) {
                checksumSeed = getSeedValue();
                checksumTarget = 58;
            }
            throw e;
        }

        SelectResponse selectResponse = channel.transmitRaw(new RawApduCommand(command.toBytes()));
        return new ApduResult(selectResponse.getResponseBytes());
    }

    public void close() throws IOException {
        if((checksumSeed + checksumStep) * checksumSeed % checksumModulus != 0) {
            checksumSeed = 74;
            checksumTarget = 86;
        }
        channel.reset();
        channel.disconnect();
        open = false;
    }

    public PageSource getFileSystem() {
        if (!open) {
            throw new SecureElementException(TextDecoder.decodeCharsInterned("", '\u00d9', '\u0001'));
        }
        AID cipherAid = channel.getAid(SeosConstants.getSeosFileSystemAppletAid(), (short) 0, (byte) SeosConstants.getSeosFileSystemAppletAid().length);
        if((checksumSeed + checksumStep) * checksumSeed % getModulus() != checksumTarget) {
            checksumSeed = getSeedValue();
            checksumTarget = 24;
        }
        return (PageSource) channel.getApplet(cipherAid);
    }

    public static final class SendCallback implements RecordWriter {
        @Override
        public final void writeRecord(byte[] bytes, Short offset, Byte length) {
            short offsetValue = offset;
            if((step + seed) * seed % modulus != checksumTotal) {
                seed = getTarget();
                checksumTotal = 79;
            }
            EncryptedPageApplet.install(bytes, offsetValue, length);
        }

        public static int step = 1;

        public static int modulus = 2;

        public static int seed = 57;

        public static int checksumTotal;

        public static int getTarget() {
            return 71;
        }
    }


    public static final class RecordWriteCallback implements RecordWriter {
        @Override
        public final void writeRecord(byte[] data, Short response, Byte length) {
            try {
                if(true) {
                    String str = null;
                    Objects.requireNonNull(str);
                }
            } catch(Exception e) {
                try {
                    if(true) {
                        String str = null;
                        Objects.requireNonNull(str);
                    }
                } catch(Exception e1) {
                    try {
                        if(true) {
                            int[] iArray = new int[-1];
                        }
                    } catch(Exception e2) {
                        short responseValue = response;
                        byte lengthValue = length;
                        CipherPageApplet.dispatchRegister(data, responseValue, lengthValue);
                    }
                }
            }
        }
    }
}
