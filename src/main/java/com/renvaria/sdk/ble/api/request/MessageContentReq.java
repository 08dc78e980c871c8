/*
 * Turns a notification's text and app type into one or more BLE command packets. Text of at most
 * 15 characters becomes one packet: the SEND_MESSAGE_CONTENT prefix, a length byte, a zero byte,
 * an app code, then the text bytes. Longer text is cut to 58 characters if it exceeds 59 and is
 * spread over several packets. The first of these carries a header and seven characters, and each
 * later one carries up to 16. Only Builder creates instances, and it sets the type and message
 * after construction, so both must be non-null before buildCommandBytes runs.
 */
package com.renvaria.sdk.ble.api.request;

import androidx.annotation.NonNull;

import com.renvaria.sdk.ble.api.BleUUID;
import com.renvaria.sdk.ble.api.model.AppNotificationType;
import com.renvaria.sdk.ble.utils.CommandNames;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * MessageContentReq sends the content of a notification message together with its app notification type.
 */
public class MessageContentReq extends BaseRequest {
    public AppNotificationType appNotificationType;
    public String message;


    /**
     * Because this is private, Builder is the only way to create an instance, and
     * appNotificationType and message stay null until build assigns them.
     */
    private MessageContentReq(Object payload) {
        super(payload);
    }

    @NonNull
    public final List<CommandBytes> buildCommandBytes() {

        List<CommandBytes> commandBytes = new ArrayList<>();
        CommandBytes cmdByte;
        // Stays 1 for any type not listed below, and a null appNotificationType makes the switch
        // throw NullPointerException.
        int appCode = 1;
        switch (appNotificationType) {
            case WHATSAPP:
                appCode = 5;
                break;
            case SMS:
                appCode = 3;
                break;
            case CALENDAR:
                appCode = 2;
                break;
            case WECHAT:
                appCode = 6;
                break;
            case FACEBOOK:
                appCode = 7;
                break;
            case INSTAGRAM:
                appCode = 8;
                break;
            case TWITTER:
                appCode = 9;
                break;
            case MESSENGER:
                appCode = 10;
                break;
            case QQ:
                appCode = 11;
                break;
            case QZONE:
                appCode = 12;
                break;
            case SNAPCHAT:
                appCode = 13;
                break;
            case SKYPE:
                appCode = 14;
                break;
            case LINE:
                appCode = 15;
                break;
            case EMAIL:
                appCode = 4;
                break;
        }
        if (message.length() > 15) {
            // long messages are truncated and split into several packets
            String finalMsg = message;
            // A 70-character message is cut to its first 58 characters, while one of exactly 59 is
            // kept whole.
            if (finalMsg.length() > 59) {
                finalMsg = finalMsg.substring(0, 58);
            }
            // Traced for a 20-character message: packetSize is 20 + 4 + 1 = 25, and lengthOfData
            // is 15 + 25 + 4 = 44.
            int packetSize = finalMsg.length();
            packetSize += 4;
            packetSize += 1;
            int lengthOfData = 15 + packetSize + 4;
            // The int division happens before the cast, so 44 / 16 gives 2 and Math.ceil leaves
            // 2.0, which makes two packets in the 20-character case.
            double packetCount = (double) (lengthOfData / 16);
            packetCount = Math.ceil(packetCount);

            int moreDataCmdLength = packetSize * -125 * finalMsg.length() + 2;
            // Only the low and high bytes of this value are sent, and the low one also fills the
            // second byte of every packet header.
            byte the5thByte = (byte) moreDataCmdLength;
            byte the6thByte = (byte) (moreDataCmdLength >> 8);

            // Text-plus-overhead length, written low byte first.
            byte sixthByte = (byte) packetSize;
            byte seventhByte = (byte) (packetSize >> 8);

            byte secondByte;
            byte packetIndex;
            byte fourthByte;
            int textOffset = 0;
            for (int i = 0; i < packetCount; i++) {
                secondByte = (byte) 0x7F;
                packetIndex = (byte) i;
                fourthByte = 0x00;
                CommandBytes packet = new CommandBytes();
                if (i == 0) {
                    byte[] b = new byte[]{secondByte, the5thByte, packetIndex, fourthByte, (byte) packetCount, 0x00};
                    byte[] b1 = new byte[]{the5thByte, the6thByte, (byte) 0x02, (byte) 0x83, sixthByte, seventhByte, (byte) appCode};
                    // Text is known to exceed 15 characters here, so the fixed end index 7 is in
                    // range. getBytes uses the platform default charset, so non-ASCII text can
                    // yield more than seven bytes.
                    byte[] b2 = finalMsg.substring(textOffset, 7).getBytes();
                    byte[] merge = new byte[b.length + b1.length + b2.length];

                    System.arraycopy(b, 0, merge, 0, b.length);
                    System.arraycopy(b1, 0, merge, b.length, b1.length);
                    System.arraycopy(b2, 0, merge, (b.length + b1.length), b2.length);
                    packet.setCommandData(merge);
                    textOffset += 7;
                    commandBytes.add(packet);
                } else {
                    byte[] mergeMoreThan1;
                    byte[] b3 = new byte[]{secondByte, the5thByte, packetIndex, fourthByte};
                    byte[] b4;

                    // In the 20-character case 13 characters remain after the first packet, so the
                    // else branch runs and the second packet carries all of them.
                    if ((finalMsg.length() - textOffset) > 16) {
                        b4 = finalMsg.substring(textOffset, textOffset + 16).getBytes();
                        textOffset += 16;
                    } else {
                        // The end index reduces to finalMsg.length(), taking the whole remainder,
                        // and moving textOffset to the end leaves nothing for any later iteration.
                        b4 = finalMsg.substring(textOffset, finalMsg.length() - textOffset + textOffset).getBytes();
                        textOffset = finalMsg.length();
                    }
                    mergeMoreThan1 = new byte[b3.length + b4.length];
                    System.arraycopy(b3, 0, mergeMoreThan1, 0, b3.length);
                    System.arraycopy(b4, 0, mergeMoreThan1, b3.length, b4.length);
                    packet.setCommandData(mergeMoreThan1);
                    commandBytes.add(packet);
                }
            }

        } else {
            // Single-packet path for text of at most 15 characters.
            byte[] b = BleUUID.SEND_MESSAGE_CONTENT;
            // The length byte counts the prefix, the encoded message bytes and the 3 bytes appended
            // here.
            byte the5thByte = (byte) (b.length + message.getBytes().length + 3);
            // Zero byte followed by the app code, and the message bytes start right after these
            // three.
            byte[] bytes6thTo8th = new byte[]{the5thByte, (byte) 0x00, (byte) appCode};
            byte[] messageInBytes = message.getBytes();
            byte[] mergeSixthToMessage = new byte[3 + messageInBytes.length];
            System.arraycopy(bytes6thTo8th, 0, mergeSixthToMessage, 0, 3);
            System.arraycopy(messageInBytes, 0, mergeSixthToMessage, 3, messageInBytes.length);
            byte[] mergeAll = new byte[b.length + mergeSixthToMessage.length];
            System.arraycopy(b, 0, mergeAll, 0, b.length);
            System.arraycopy(mergeSixthToMessage, 0, mergeAll, b.length, mergeSixthToMessage.length);
            cmdByte = new CommandBytes();
            cmdByte.setCommandData(mergeAll);
            commandBytes.add(cmdByte);
        }

        // Puts the last-built packet first in the returned list, and a single-packet list is
        // unchanged.
        Collections.reverse(commandBytes);
        return commandBytes;

    }

    @Override
    public List<CommandBytes> getCommandBytes() {
        return buildCommandBytes();
    }

    @Override
    public CommandNames getCommandName() {
        return CommandNames.SEND_MESSAGE_CONTENT;
    }

    @Override
    public String getGattServiceToRead() {
        return null;
    }

    @Override
    public String getGattCharacteristicToRead() {
        return null;
    }

    @Override
    public boolean isPriority() {
        return true;
    }

    public AppNotificationType getAppNotificationType() {
        return appNotificationType;
    }

    @Override
    public boolean isMultiPacket() {
        //isMultiPacket if the message length > 15
        return (message.length() > 15);
    }

    public static final class Builder {
        public AppNotificationType appNotificationType;
        public String message;
        public Object payload;

        public Builder(AppNotificationType type, String message) {
            this.appNotificationType = type;
            this.message = message;
        }

        public MessageContentReq build() {
            // The Builder constructor does not set payload, so the base request receives null
            // unless a caller assigns the public field first.
            MessageContentReq messageContentReq = new MessageContentReq(this.payload);
            messageContentReq.appNotificationType = this.appNotificationType;
            messageContentReq.message = message;
            return messageContentReq;
        }
    }
}
