/*
 * Turns a sensor notification's byte array into a BlueDataEntity and builds the time and address
 * bytes sent the other way. parseCharacteristic picks a device type from the packet length and the
 * "version" preference, then fills each field through static getters that mask and recombine bits
 * of entity.bytes. Temperature and humidity also depend on the "sensor_type" preference.
 * Timestamps count seconds from the reference instant fixed by calendar.set.
 */
package com.calbenex.diapersapp.algorithm;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.calbenex.diapersapp.entity.BlueDataEntity;
import com.calbenex.diapersapp.util.ByteUtils;
import com.calbenex.lib.util.PrefsUtils;

import java.util.Calendar;

public class SensorDecoder {
    /**
     * Bits 4–5 of byte 0 and byte 1 go into slots 3 and 2 of a zeroed 4-byte buffer,
     * ByteUtils.bytesToInt combines them, and the result over 65536 is scaled: with temHex 32768,
     * sensor_type 2 gives 100 × 0.5 = 50 and any other type gives -6 + 62.5 = 56.5.
     */
    public static double getHumidity(Context context, BlueDataEntity _entity) {
        int sensorType = PrefsUtils.getInt(context, "sensor_type", 1);

        byte[] temTmp = new byte[4];
        temTmp[3] = (byte) ((_entity.bytes[0] & 0x30) << 2);
        temTmp[2] = _entity.bytes[1];
        temTmp[1] = 0x0;
        temTmp[0] = 0x0;
        int temHex = ByteUtils.bytesToInt(temTmp);
        double humidity;
        if (sensorType == 2) {
            humidity = 100d * ((double) temHex / 65536d);
        } else {
            humidity = -6d + 125d * ((double) temHex / 65536d);
        }
        return humidity;
    }

    /**
     * k1 = 560 × (2047 − ADC) / ADC is divided by a temperature factor 10^(−0.00516 × (v1 − 33))
     * and a cubic in the adjusted humidity v2, then truncated; e.g. ADC 1024, v1 33, v2 80 gives
     * k1 ≈ 559.45, both factors 1, result 559.
     */
    private static int computeVoc(int ADC, double v1, double v2) {
        int Rsen = 0;
        double k1 = (2048d - 1d - ADC) / ADC;
        k1 = 560 * k1;
        v1 = v1 - 33;
        v1 = Math.pow(10, -0.00516 * v1);

        // Humidity above 80 counts one-to-one and at or below 80 with slope 1.5, then is floored
        // at -80, so 20 becomes -90 and then -80.
        if (v2 > 80) {
            v2 = 1d * (v2 - 80);
        } else {
            v2 = 1.5d * (v2 - 80);
        }
        v2 = Math.max(-80, v2);
        k1 = k1 / (v1 * (1
                - 0.003469814029199 * v2 + -6.3082067764e-5 * Math.pow(v2, 2) + -1.244594195e-6 * Math.pow(v2, 3)
        ));
        Rsen = (int) k1;
        return Rsen;
    }

    public static int getElectricity(BlueDataEntity _entity) {
        // Low four bits of byte 0, so 0–15.
        int electricity = (int) (_entity.bytes[0] & 0xF);
        return electricity;
    }

    public static int getDataType(byte[] _bytes) {
        // Low two bits of byte 0 plus one, so 1–4; these bits overlap the ones getElectricity
        // reads.
        int tmp = (int) _bytes[0] & 0x3;
        int dataType = tmp + 1;
        return dataType;
    }

    public static BlueDataEntity parseCharacteristic(Context context, BluetoothGattCharacteristic characteristic, String macAddress) {
        BlueDataEntity entity = new BlueDataEntity();

        entity.setBytes(characteristic.getValue());
        entity.setOrigData(ByteUtils.bytesToHex(characteristic.getValue()) + " " + macAddress);
        int deviceType = getDeviceType(context, entity);

        // Any exception is printed and swallowed, so a packet too short for some getter still
        // returns an entity, its later fields left unset.
        try {
            entity.setTime(getTime(entity));
            // Type 2 sums both capacity parts; any other type, including 0 for unexpected lengths,
            // zeroes the parts and keeps only getCapacityF.
            if (deviceType == 2) {
                entity.setCapacityN(getCapacityN(entity));
                entity.setCapacityF(getCapacityF(entity));
                entity.setCapacity(entity.getCapacityF() + entity.getCapacityN());
            } else {
                entity.setCapacityN(0.0);
                entity.setCapacityF(0.0);
                entity.setCapacity(getCapacityF(entity));
            }
            entity.setElectricity(getElectricity(entity));
            // Set before getVoc, which reads the entity's temperature and humidity fields.
            entity.setHumidity(getHumidity(context, entity));
            entity.setTemperature(getTemperature(context, entity));
            entity.setIsOutLineData(isOutLineData(entity));
            entity.setMacAddress(macAddress);
            entity.setVoc(getVoc(context, entity));
            entity.setBaseLine(getBaseLine(context, entity));
            entity.setRawData(getRawData(entity));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Seconds from the reference instant to now, cast to int and byte-reversed, the same four-byte
     * reversal getTime and convertTime apply when reading.
     */
    public static byte[] getCurrentTimeBytes() {
        Calendar calendar = Calendar.getInstance();
        long startTime = calendar.getTimeInMillis();
        calendar.set(2000, 0, 1, 0, 0, 0);
        long endTime = calendar.getTimeInMillis();
        int timeDiff = (int) ((startTime - endTime) / 1000);
        byte[] dataBytes = ByteUtils.intToBytes(timeDiff);
        reverseBytes(dataBytes);
        return dataBytes;
    }

    /**
     * Needs at least five bytes once colons are removed; bytes 0, 2 and 4 are XORed into the
     * middle of a 3-byte result, so 0x01, 0x03 and 0x05 give {0, 0x07, 0}.
     */
    public static byte[] encodeMacSuffix(String macAddress) {
        macAddress = macAddress.replaceAll(":", "");
        byte[] bArr = ByteUtils.hexToBytes(macAddress);
        ByteUtils.bytesToHex(bArr);
        byte[] bArr2 = new byte[]{bArr[0], bArr[2], bArr[4]};
        byte[] b2 = new byte[3];
        b2[0] = 0;
        b2[1] = (byte) (bArr2[0] ^ bArr2[1] ^ bArr2[2]);
        b2[2] = 0;
        return b2;
    }

    public static double getTemperature(Context context, BlueDataEntity _entity) {
        int sensorType = PrefsUtils.getInt(context, "sensor_type", 1);

        byte[] temTmp = new byte[4];
        // Bits 6–7 of byte 0, the same bits getFlag reads, join byte 2; with temHex 32768,
        // sensor_type 2 gives -40 + 82.5 = 42.5 and other types give -46.85 + 87.86 = 41.01.
        temTmp[3] = (byte) (_entity.bytes[0] & 0xC0);
        temTmp[2] = _entity.bytes[2];
        temTmp[1] = 0x0;
        temTmp[0] = 0x0;
        int temHex = ByteUtils.bytesToInt(temTmp);
        double temp;
        if (sensorType == 2) {
            temp = -40d + 165d * ((double) temHex / 65536d);
        } else {
            temp = -46.85d + 175.72d * ((double) temHex / 65536d);
        }
        return temp;
    }

    public static double getCapacityF(BlueDataEntity _entity) {
        byte[] capF = new byte[4];
        capF[3] = (byte) ((_entity.bytes[4] & 0xE0));
        capF[2] = _entity.bytes[3];
        capF[1] = 0x0;
        capF[0] = 0x0;
        // The value is shifted right by 5, then left by 13 and divided by 524228; e.g. a shifted
        // value of 1 gives 8192 / 524228 ≈ 0.0156.
        int capFHex = (ByteUtils.bytesToInt(capF)) >> 5;
        //正负标志
        int negative = ((int) (capF[2] & 0x80) == 0x80) ? 1 : 0;
        // Forcing the top 8 bits to ones makes the int negative when bit 7 of byte 3 is set.
        if (negative != 0) {
            capFHex = (0xFF << 24) | (capFHex << 13);
        } else {
            capFHex = capFHex << 13;
        }

        return ((double) capFHex) / 524228.0;
    }

    public static int getStatus(byte[] _bytes) {
        // Bits 4–5 of byte 0, so 0–3; the same bits feed getHumidity.
        int status = (int) (_bytes[0] & 0x30) >> 4;
        status = status & 0xFF;
        return status;
    }

    public static double getCapacityN(BlueDataEntity _entity) {
        byte[] capN = new byte[4];
        // Bits 1–3 of byte 4 and the low seven bits of byte 5 are combined, then shifted and
        // divided as in getCapacityF.
        capN[3] = (byte) ((_entity.bytes[4] & 0xE) << 4);
        capN[2] = (byte) (_entity.bytes[5] & 0x7F);  //去掉首位的内外标志位
        capN[1] = 0x0;
        capN[0] = 0x0;
        int capNHex = (ByteUtils.bytesToInt(capN)) >> 5;
        //正负标志
        int negative = ((int) (capN[2] & 0x80) == 0x80) ? 1 : 0;
        if (negative != 0) {
            capNHex = (0xFF << 24) | (capNHex << 13);
        } else {
            capNHex = capNHex << 13;
        }

        return ((double) capNHex) / 524228.0;
    }

    /**
     * Bytes 6 and 7 are read only for 12-byte packets with bit 7 of byte 5 and bit 4 of byte 4
     * both clear; getRawData needs bit 7 of byte 5 set and getVoc needs bit 4 of byte 4 set, so no
     * two of the three read the same packet.
     */
    public static int getBaseLine(Context context, BlueDataEntity _entity) {
        int baseLine = 0;
        if (_entity != null) {
            boolean flagA = false;
            flagA = (((int) _entity.bytes[5] & 0x80) == 0) ? false : true;
            boolean flagB = false;
            flagB = (((int) _entity.bytes[4] & 0x10) == 0) ? false : true;
            if (flagA == false && flagB == false) {
                if (_entity.bytes.length == 12) {
                    byte[] bLineTmp = new byte[4];
                    bLineTmp[3] = (byte) (_entity.bytes[7]);
                    bLineTmp[2] = (byte) (_entity.bytes[6]);
                    bLineTmp[1] = 0x0;
                    bLineTmp[0] = 0x0;
                    int bLineHex = (ByteUtils.bytesToInt(bLineTmp));
                    baseLine = bLineHex;
                }
            }
        }
        return baseLine;
    }

    public static int getFlag(byte[] _bytes) {
        int flag = (int) (_bytes[0] & 0xC0) >> 6;
        flag = flag & 0xFF;
        return flag;
    }

    /**
     * The length and the "version" preference pick the decoding; other lengths give 0.
     */
    public static int getVoc(Context context, BlueDataEntity _entity) {
        int voc = 0;
        int version = PrefsUtils.getInt(context, "version", 0);
        if (_entity != null) {
            boolean tmpStatus = false;
            tmpStatus = (((int) _entity.bytes[4] & 0x10) == 0) ? false : true;
            if (tmpStatus) {
                if (_entity.bytes.length == 10) {
                    // Bits 1–2 of byte 4 join byte 5 and the result is raised by one.
                    if (version == 2) {
                        byte[] bLineTmp = new byte[4];
                        bLineTmp[3] = _entity.bytes[5];
                        bLineTmp[2] = (byte) ((_entity.bytes[4] & 0x6) >> 1);
                        bLineTmp[1] = 0x0;
                        bLineTmp[0] = 0x0;
                        int vocHex = (ByteUtils.bytesToInt(bLineTmp));
                        voc = vocHex + 1;
                    } else {
                        // Bits 1–3 of byte 4 and byte 5 give a raw count that computeVoc converts
                        // with the entity's temperature and humidity.
                        byte[] bLineTmp = new byte[4];
                        bLineTmp[3] = (byte) ((_entity.bytes[4] & 0xE) << 4);
                        bLineTmp[2] = _entity.bytes[5];
                        bLineTmp[1] = 0x0;
                        bLineTmp[0] = 0x0;
                        int vocHex = (ByteUtils.bytesToInt(bLineTmp)) >> 4;
                        voc = computeVoc(vocHex, _entity.temperature, _entity.humidity);
                    }
                } else if (_entity.bytes.length == 12) {
                    if (version == 1) {
                        byte[] bLineTmp = new byte[4];
                        bLineTmp[3] = (byte) ((_entity.bytes[4] & 0xE) << 4);
                        bLineTmp[2] = _entity.bytes[7];
                        bLineTmp[1] = 0x0;
                        bLineTmp[0] = 0x0;
                        int vocHex = (ByteUtils.bytesToInt(bLineTmp)) >> 4;
                        voc = computeVoc(vocHex, _entity.temperature, _entity.humidity);
                    } else {
                        boolean flagA = false;
                        flagA = (((int) _entity.bytes[5] & 0x80) == 0) ? false : true;
                        // Reads only when bit 7 of byte 5 is clear: the low three bits of byte 6
                        // join byte 7, plus one.
                        if (flagA == false) {
                            byte[] bLineTmp = new byte[4];
                            bLineTmp[3] = (byte) (_entity.bytes[7]);
                            bLineTmp[2] = (byte) (_entity.bytes[6] & 0x7);
                            bLineTmp[1] = 0x0;
                            bLineTmp[0] = 0x0;

                            int vocHex = (ByteUtils.bytesToInt(bLineTmp));
                            voc = vocHex + 1;
                        }
                    }
                }
            }
        }
        return voc;
    }

    public static int getRawData(BlueDataEntity _entity) {
        int rawData = 0;
        if (_entity != null) {
            boolean flagA = false;
            flagA = (((int) _entity.bytes[5] & 0x80) == 0) ? false : true;
            boolean flagB = false;
            flagB = (((int) _entity.bytes[4] & 0x10) == 0) ? false : true;
            // Only for 12-byte packets; otherwise 0.
            if (flagA && !flagB) {
                if (_entity.bytes.length == 12) {
                    byte[] rDaTmp = new byte[4];
                    rDaTmp[3] = (byte) (_entity.bytes[7]);
                    rDaTmp[2] = (byte) (_entity.bytes[6]);
                    rDaTmp[1] = 0x0;
                    rDaTmp[0] = 0x0;
                    int rDaHex = (ByteUtils.bytesToInt(rDaTmp));
                    rawData = rDaHex;
                }
            }
        }
        return rawData;
    }

    /**
     * Expects exactly four bytes, reversed before decoding; null or any other length returns 0.
     */
    public static long convertTime(byte[] cmd) {
        if (cmd != null) {
            if (cmd.length == 4) {
                byte[] tmp = new byte[]{
                        cmd[3], cmd[2], cmd[1], cmd[0]
                };
                long time = 0;
                time = ByteUtils.bytesToInt(tmp);
                // The mask reads the 32 bits as unsigned, so a decoded -1 counts as 4294967295
                // seconds instead of going before the reference instant.
                time = time & (0xFFFFFFFFL);
                Calendar calendar = Calendar.getInstance();
                calendar.set(2000, 0, 1, 0, 0, 0);
                long startTime = calendar.getTimeInMillis();
                time = time * 1000;  //change seconds to millis seconds
                time = startTime + time;
                calendar.setTimeInMillis(time);
                return time;
            }

        }
        return 0;
    }

    /**
     * Length 10 is type 2 only when version is 2, length 12 is type 1 only when version is 1, and
     * any other length gives 0.
     */
    public static int getDeviceType(Context context, BlueDataEntity _entity) {
        int deviceType = 0;
        int version = PrefsUtils.getInt(context, "version", 0);
        if (_entity.bytes.length == 10) {
            if (version == 2) {
                deviceType = 2;
            } else {
                deviceType = 1;
            }
        } else if (_entity.bytes.length == 12) {
            if (version == 1) {
                deviceType = 1;
            } else {
                deviceType = 2;
            }
        }
        return deviceType;
    }

    private static void reverseBytes(byte[] data) {
        byte temp;
        for (int i = 0; i < data.length / 2; i++) {
            temp = data[i];
            data[i] = data[data.length - i - 1];
            data[data.length - i - 1] = temp;
        }
    }

    public static boolean isOutLineData(BlueDataEntity _entity) {
        // True when bit 0 of byte 4 is clear.
        boolean insideSensor = ((int) (_entity.bytes[4] & 0x1)) == 0;
        return insideSensor;
    }

    /**
     * The timestamp is the last four bytes of a 9-, 10- or 12-byte packet, read in reverse; other
     * lengths leave the buffer zero, giving the reference instant itself.
     */
    public static long getTime(BlueDataEntity _entity) {
        long time = 0;
        byte[] timeBytes = new byte[4];
        if (_entity.bytes.length == 9) {
            timeBytes = new byte[]{
                    _entity.bytes[8],
                    _entity.bytes[7],
                    _entity.bytes[6],
                    _entity.bytes[5],
            };
        } else if (_entity.bytes.length == 10) {
            timeBytes = new byte[]{
                    _entity.bytes[9],
                    _entity.bytes[8],
                    _entity.bytes[7],
                    _entity.bytes[6],
            };
        } else if (_entity.bytes.length == 12) {
            timeBytes = new byte[]{
                    _entity.bytes[11],
                    _entity.bytes[10],
                    _entity.bytes[9],
                    _entity.bytes[8],
            };
        }
        time = ByteUtils.bytesToInt(timeBytes);
        time = time & (0xFFFFFFFFL);
        Calendar calendar = Calendar.getInstance();
        calendar.set(2000, 0, 1, 0, 0, 0);
        long startTime = calendar.getTimeInMillis();
        time = time * 1000;  //change seconds to millis seconds
        time = startTime + time;
        calendar.setTimeInMillis(time);

        return time;
    }

}
