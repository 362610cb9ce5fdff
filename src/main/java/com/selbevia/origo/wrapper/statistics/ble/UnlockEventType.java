/*
 * Pairs each unlock event kind with an OpeningType; NFC has none. fromOpeningType does the reverse
 * lookup by scanning values() in declaration order.
 */
package com.selbevia.origo.wrapper.statistics.ble;

import com.assaabloy.mobilekeys.api.ble.OpeningType;

/**
 * Mirror to {@link OpeningType}
 */
public enum UnlockEventType {
  NFC(null),
  BLE_TAP(OpeningType.PROXIMITY),
  BLE_TG(OpeningType.MOTION),
  BLE_SEAMLESS(OpeningType.SEAMLESS),
  BLE_APP(OpeningType.APPLICATION_SPECIFIC);

  private final OpeningType openingType;

  UnlockEventType(OpeningType openingType) {
    this.openingType = openingType;
  }

  /**
   * A null argument matches NFC through the == test. Any type with no match throws
   * EnumConstantNotPresentException carrying that type's name.
   */
  public static UnlockEventType fromOpeningType(OpeningType openingType) {
    for (UnlockEventType unlockEventType : UnlockEventType.values()) {
      if (openingType == unlockEventType.openingType) {
        return unlockEventType;
      }
    }
    throw new EnumConstantNotPresentException(UnlockEventType.class, openingType.name());
  }
}
