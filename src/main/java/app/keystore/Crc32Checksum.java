package app.keystore;

import com.licel.jcardsim.crypto.CRC32;

/**
 * ISO 3309 CRC-32 for {@link javacard.security.Checksum#getInstance}, on jcardsim's implementation.
 */
public class Crc32Checksum extends CRC32 {
}
