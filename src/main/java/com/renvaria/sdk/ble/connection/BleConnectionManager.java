/*
 * A single shared instance owns the connection, the waiting commands and the frames still to
 * write, and every change to that state happens on the main thread. The call order is fixed:
 * connect opens GATT, a connected state starts service discovery, discovery enables TX
 * notifications, and only after that does onReady mark the link usable and start the queue. Until
 * then send rejects requests at once. A disconnect, requested or reported by the stack, closes
 * GATT and fails the running command and every waiting command with DEVICE_NOT_CONNECTED.
 */
package com.renvaria.sdk.ble.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renvaria.sdk.ble.api.BleUUID;
import com.renvaria.sdk.ble.api.error.Error;
import com.renvaria.sdk.ble.api.error.Type;
import com.renvaria.sdk.ble.api.listener.ResponseListener;
import com.renvaria.sdk.ble.api.request.BaseRequest;
import com.renvaria.sdk.ble.api.request.CommandBytes;
import com.renvaria.sdk.ble.eventbus.BleEventBusManager;
import com.renvaria.sdk.ble.events.ProcessNextItemEvent;
import com.renvaria.sdk.ble.model.CommandObject;
import com.renvaria.sdk.ble.parser.ProtocolParser;
import com.renvaria.sdk.ble.utils.BlePreferenceManager;
import com.renvaria.sdk.ble.utils.CommonPreference;
import com.squareup.otto.Subscribe;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.UUID;

/**
 * The GATT client of the band and its command queue. Commands run one at a time: the frames of
 * the current command are written to the UART RX characteristic one after another (each after the
 * previous write completed), or its characteristic is read. Every TX notification goes to
 * ProtocolParser.handleDeviceInput and every read to onReadFromService; the parser posts
 * ProcessNextItemEvent when the band has answered, and the queue then starts the next command.
 * GATT callbacks are moved to the main thread, where the parser and the bus run.
 */
public class BleConnectionManager {
    /**
     * Created lazily by getInstance; later calls return the same object whatever context they
     * pass.
     */
    public static BleConnectionManager instance;

    /**
     * When built through getInstance this is the application context, and the parser receives it
     * with every reply.
     */
    public final Context context;
    /**
     * Each GATT callback posts its work here, so the queue, currentCommand and ready are only
     * touched on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Commands waiting to run; the head runs next, and priority requests are put at the head.
     */
    public final Deque<CommandObject> queue = new ArrayDeque<>();
    /**
     * Frames of the running command not yet written; the head is the next frame to send.
     */
    public final Deque<byte[]> pendingWrites = new ArrayDeque<>();
    /**
     * Null while disconnected; a state callback from an older GATT object is recognised by not
     * being this one.
     */
    public BluetoothGatt gatt;
    public String macAddress;
    /**
     * Becomes true only in onReady, after notification setup; send refuses requests while it is
     * false.
     */
    public boolean ready;
    /**
     * The command in flight, or null when the queue is idle; processNext starts nothing while it
     * is set.
     */
    public CommandObject currentCommand;
    public ConnectionListener connectionListener;

    /**
     * Synchronized so two threads cannot build two instances, and the application context is kept
     * rather than the caller's.
     */
    public static synchronized BleConnectionManager getInstance(Context context) {
        if (instance == null) {
            instance = new BleConnectionManager(context.getApplicationContext());
        }
        return instance;
    }

    public BleConnectionManager(Context context) {
        this.context = context;
        // Registering on the bus is what routes ProcessNextItemEvent to onProcessNextItem; without
        // it the queue would stall after the first command.
        BleEventBusManager.getInstance().getEventBus().register(this);
    }

    public boolean isConnected() {
        return ready;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public CommandObject getCurrentCommand() {
        return currentCommand;
    }

    /** Connects to the band and remembers its address for the parser's replies. */
    public void connect(String address, ConnectionListener listener) {
        // Runs before the listener is replaced, so any onDisconnected for the old link goes to the
        // old listener and queued commands fail before the new link starts.
        disconnect();
        connectionListener = listener;
        macAddress = address;
        // The address is also persisted, so other code can read the last band used from
        // preferences.
        BlePreferenceManager.savePreference(context, CommonPreference.BLE_DEVICE_ADDRESS, address);
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager.getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // autoConnect is false and LE transport is forced; ready stays false until onReady is
        // reached through the callbacks.
        gatt = device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
    }

    public void disconnect() {
        // Nulling gatt makes a later STATE_DISCONNECTED from the closed object fail the identity
        // check in the callback, so disconnect does not run twice.
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        // onDisconnected fires only if the link had become ready, so the disconnect call at the
        // start of connect stays silent when nothing was connected.
        boolean wasReady = ready;
        ready = false;
        failAll(Type.DEVICE_NOT_CONNECTED, "Band disconnected");
        if (wasReady && connectionListener != null) {
            connectionListener.onDisconnected(macAddress);
        }
    }

    /** Queues a request; priority requests go ahead of the others waiting. */
    public void send(BaseRequest request, ResponseListener listener) {
        CommandObject command = new CommandObject(request, listener);
        // Nothing is queued while not ready; the listener gets DEVICE_NOT_CONNECTED straight away.
        if (!ready) {
            listener.onFailure(new Error(Type.DEVICE_NOT_CONNECTED, "Band not connected"));
            return;
        }
        // A priority request goes ahead of the waiting ones but never interrupts the command
        // already running.
        if (request.isPriority()) {
            queue.addFirst(command);
        } else {
            queue.addLast(command);
        }
        // When a command is running, the new one waits until ProcessNextItemEvent or a failure
        // frees the queue.
        if (currentCommand == null) {
            processNext();
        }
    }

    @Subscribe
    public void onProcessNextItem(ProcessNextItemEvent event) {
        // An event that arrives while the current command is not yet completed is ignored, so a
        // partial reply does not start the next command.
        if (currentCommand == null || currentCommand.isCompleted()) {
            currentCommand = null;
            processNext();
        }
    }

    public void processNext() {
        if (!ready || currentCommand != null) {
            return;
        }
        CommandObject command = queue.pollFirst();
        if (command == null) {
            return;
        }
        currentCommand = command;
        BaseRequest request = command.getBaseRequest();
        // A request naming a characteristic is read rather than written, and its frames are not
        // sent.
        if (request.getGattCharacteristicToRead() != null) {
            BluetoothGattService service = gatt.getService(UUID.fromString(request.getGattServiceToRead()));
            BluetoothGattCharacteristic characteristic = service == null ? null
                    : service.getCharacteristic(UUID.fromString(request.getGattCharacteristicToRead()));
            // A missing service, a missing characteristic or a read the stack refuses to start all
            // fail the command, and fail moves on to the next.
            if (characteristic == null || !gatt.readCharacteristic(characteristic)) {
                fail(command, "Characteristic cannot be read: " + request.getGattCharacteristicToRead());
            }
            // The reply arrives through onCharacteristicRead.
            return;
        }
        // Requests hand over their frames last-built first (MessageContentReq reverses its list),
        // so they are stacked: the first-built frame is written first.
        pendingWrites.clear();
        // Example: if getCommandBytes returns C, B, A, adding each at the head leaves A, B, C, so
        // A is written first.
        for (CommandBytes bytes : command.getCommandBytes()) {
            pendingWrites.addFirst(bytes.getCommandData());
        }
        // Only the first frame is written here; each following frame is sent from
        // onCharacteristicWrite once the previous write succeeded.
        writeNextFrame();
    }

    public void writeNextFrame() {
        byte[] frame = pendingWrites.pollFirst();
        // An empty deque means every frame has gone out, and the command now waits for the band's
        // reply through the parser.
        if (frame == null) {
            return;
        }
        BluetoothGattService service = gatt.getService(UUID.fromString(BleUUID.UART_SERVICE));
        BluetoothGattCharacteristic rx = service == null ? null : service.getCharacteristic(UUID.fromString(BleUUID.UART_RX_CHARACTERISTIC));
        if (rx == null) {
            fail(currentCommand, "UART service missing");
            return;
        }
        // Default type means write with response, so onCharacteristicWrite reports the
        // acknowledgement before the next frame is sent.
        rx.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        rx.setValue(frame);
        // False means the stack did not start the write, so no callback will come and the command
        // is failed here.
        if (!gatt.writeCharacteristic(rx)) {
            fail(currentCommand, "Write failed");
        }
    }

    /**
     * Marks the command completed, reports COMMAND_REQUEST_ERROR, then frees the queue and starts
     * the next; a null command still lets the queue advance.
     */
    public void fail(CommandObject command, String message) {
        if (command != null) {
            command.setCompleted(true);
            command.getResponseListener().onFailure(new Error(Type.COMMAND_REQUEST_ERROR, message));
        }
        currentCommand = null;
        processNext();
    }

    public void failAll(Type type, String message) {
        // The waiting commands are copied and cleared before any listener runs, so the callbacks
        // see an empty queue; the running command is reported first, then the rest in queue order.
        List<CommandObject> waiting = new ArrayList<>(queue);
        queue.clear();
        pendingWrites.clear();
        if (currentCommand != null) {
            waiting.add(0, currentCommand);
            currentCommand = null;
        }
        for (CommandObject command : waiting) {
            command.setCompleted(true);
            command.getResponseListener().onFailure(new Error(type, message));
        }
    }

    /**
     * Ready is reached in one of three ways: at once when TX has no configuration descriptor, at
     * once when the descriptor write does not start, or later from onDescriptorWrite; without a TX
     * characteristic the link is dropped.
     */
    public void enableNotifications(BluetoothGatt bluetoothGatt) {
        BluetoothGattService service = bluetoothGatt.getService(UUID.fromString(BleUUID.UART_SERVICE));
        BluetoothGattCharacteristic tx = service == null ? null : service.getCharacteristic(UUID.fromString(BleUUID.UART_TX_CHARACTERISTIC));
        if (tx == null) {
            bluetoothGatt.disconnect();
            return;
        }
        // This only turns on local delivery; the band starts sending notifications once the
        // descriptor below is written.
        bluetoothGatt.setCharacteristicNotification(tx, true);
        BluetoothGattDescriptor descriptor = tx.getDescriptor(UUID.fromString(BleUUID.CLIENT_CHARACTERISTIC_CONFIG));
        if (descriptor == null) {
            onReady();
            return;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!bluetoothGatt.writeDescriptor(descriptor)) {
            onReady();
        }
    }

    public void onReady() {
        // Guarded so a second path to ready does not notify the listener twice.
        if (ready) {
            return;
        }
        ready = true;
        if (connectionListener != null) {
            connectionListener.onConnected(macAddress);
        }
        processNext();
    }

    /**
     * Every callback copies what it needs and posts to mainHandler, so it never touches shared
     * state on the Binder thread.
     */
    public final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt bluetoothGatt, final int status, final int newState) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The status argument is not checked; a connected state always starts service
                    // discovery.
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        bluetoothGatt.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED && bluetoothGatt == gatt) {
                        disconnect();
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt bluetoothGatt, int status) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    enableNotifications(bluetoothGatt);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor descriptor, int status) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Called whatever the write status, so the link becomes ready even if the band
                    // rejected the descriptor write.
                    onReady();
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, final int status) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A failed write fails the current command and drops to the next; success
                    // sends the next pending frame.
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        fail(currentCommand, "Write failed with status " + status);
                    } else {
                        writeNextFrame();
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, final BluetoothGattCharacteristic characteristic) {
            // The value is cloned before posting because the characteristic object can be
            // overwritten by a later notification before the runnable runs.
            final byte[] value = characteristic.getValue().clone();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // currentCommand is read when the runnable runs, so the reply is tied to
                    // whichever command is in flight at that moment.
                    ProtocolParser.getInstance().handleDeviceInput(context, currentCommand, value,
                            characteristic.getUuid().toString().toCharArray());
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt bluetoothGatt, final BluetoothGattCharacteristic characteristic, final int status) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        fail(currentCommand, "Read failed with status " + status);
                    } else {
                        // The characteristic is passed on as it is, and the parser reads its value
                        // when this runnable runs.
                        ProtocolParser.getInstance().onReadFromService(context, characteristic, currentCommand);
                    }
                }
            });
        }
    };
}
