package app.keystore;

import com.licel.jcardsim.crypto.CRC16;

/**
 * ISO 3309 CRC-16 for {@link javacard.security.Checksum#getInstance}, on jcardsim's implementation.
 */
public class Crc16Checksum extends CRC16 {
}
