package app.keystore;

import com.licel.jcardsim.base.Simulator;
import com.licel.jcardsim.base.SimulatorRuntime;

import java.io.IOException;

import javacard.framework.AID;
import javacard.framework.APDU;
import javacard.framework.Applet;

/**
 * {@link ApduChannel} on a simulated card (jcardsim). Applets are installed the only way the
 * simulator lets them register: from inside its install call.
 */
public class DefaultApduChannel implements ApduChannel {

    private final CardSimulator simulator = new CardSimulator();
    private boolean connected = true;

    private static final class CardSimulator extends Simulator {

        Applet appletAt(AID aid) {
            SimulatorRuntime.ApplicationInstance instance = runtime.lookupApplet(aid);
            return instance == null ? null : instance.getApplet();
        }

        AID lookupAid(byte[] buffer, short offset, byte length) {
            return runtime.lookupAID(buffer, offset, length);
        }
    }

    /**
     * The class the simulator installs; its install method hands the record to the writer of the
     * current {@link #putRecord} call.
     */
    public static final class RecordInstaller extends Applet {

        private static final ThreadLocal<RecordWriter> WRITER = new ThreadLocal<>();

        public static void install(byte[] bArray, short bOffset, byte bLength) {
            WRITER.get().writeRecord(bArray, bOffset, bLength);
        }

        @Override
        public void process(APDU apdu) {
        }
    }

    /**
     * Sends the byte as a frame of its own. The simulator takes whole commands only (4 bytes or
     * more), so it refuses the frame with an IllegalArgumentException.
     */
    @Override
    public void writeByte(byte value) {
        simulator.transmitCommand(new byte[]{value});
    }

    @Override
    public void reset() {
        simulator.reset();
    }

    @Override
    public SelectResponse select(AID aid) {
        return new SelectResponse(simulator.selectAppletWithResult(aid));
    }

    @Override
    public void putRecord(AID aid, RecordWriter writer, byte[] record, short offset, byte length) {
        RecordInstaller.WRITER.set(writer);
        try {
            simulator.installApplet(aid, RecordInstaller.class, record, offset, length);
        } finally {
            RecordInstaller.WRITER.remove();
        }
    }

    @Override
    public AID getAid(byte[] buffer, short offset, byte length) {
        AID aid = simulator.lookupAid(buffer, offset, length);
        return aid != null ? aid : new AID(buffer, offset, length);
    }

    @Override
    public Object getApplet(AID aid) {
        return simulator.appletAt(aid);
    }

    @Override
    public SelectResponse transmitRaw(RawApduCommand command) throws IOException {
        if (!connected) {
            throw new IOException("The channel is disconnected");
        }
        return new SelectResponse(simulator.transmitCommand(command.getBytes()));
    }

    @Override
    public void disconnect() {
        connected = false;
    }
}
