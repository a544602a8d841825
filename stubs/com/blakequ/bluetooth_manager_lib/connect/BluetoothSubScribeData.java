// Stand-in for the BLE library's connect.BluetoothSubScribeData: one request the connect manager runs on a
// characteristic of its service. Builder "a": a(UUID) read, a(UUID, byte[]) write, b(UUID) enable
// notifications, a() build.
package com.blakequ.bluetooth_manager_lib.connect;

import java.util.UUID;

public class BluetoothSubScribeData {

    enum Type {READ, WRITE, NOTIFY}

    final Type type;
    final UUID characteristicUuid;
    final byte[] value;

    private BluetoothSubScribeData(Type type, UUID characteristicUuid, byte[] value) {
        this.type = type;
        this.characteristicUuid = characteristicUuid;
        this.value = value;
    }

    public static class a {
        private Type type;
        private UUID uuid;
        private byte[] value;

        /**
         * Read the characteristic.
         */
        public a a(UUID characteristicUuid) {
            return set(Type.READ, characteristicUuid, null);
        }

        /**
         * Write the value to the characteristic.
         */
        public a a(UUID characteristicUuid, byte[] data) {
            return set(Type.WRITE, characteristicUuid, data);
        }

        /**
         * Enable notifications of the characteristic (its CCC descriptor 0x2902).
         */
        public a b(UUID characteristicUuid) {
            return set(Type.NOTIFY, characteristicUuid, null);
        }

        public BluetoothSubScribeData a() {
            return new BluetoothSubScribeData(type, uuid, value);
        }

        private a set(Type type, UUID uuid, byte[] value) {
            this.type = type;
            this.uuid = uuid;
            this.value = value;
            return this;
        }
    }
}
