/*
 * Plays the part of an ID-card reader over a Bluetooth serial link. A shadowed device records the
 * socket the connect processor opens. A background thread reads each command the app writes to
 * that socket and answers with a prepared reply frame. The processor is given a stored record for
 * a bonded reader of type 99. The JSON it returns is parsed into personal information and checked
 * field by field. The two threads share only the static socket, and the device thread waits for it
 * before touching the streams.
 */
package com.selverio.bluetoothpic.equipment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.dallavan.host.MainLooper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selverio.bluetoothpic.model.BluetoothData;
import com.selverio.bluetoothpic.model.BluetoothInformationHttp;
import com.selverio.bluetoothpic.model.PersonalInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = IDCardReaderTest.ShadowSppDevice.class)
public class IDCardReaderTest {

    private static final String MAC = "00:15:83:00:11:22";

    /** Stand-in: the ID-card reader's SPP link; the insecure socket is Robolectric's shadowed socket, kept so the test plays the reader. */
    @Implements(BluetoothDevice.class)
    public static class ShadowSppDevice extends ShadowBluetoothDevice {
        /**
         * The field is static so the device thread can see the socket; it stays null until the app
         * asks for an insecure socket.
         */
        static BluetoothSocket socket;

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // Delegates to the secure variant so the socket returned is Robolectric's shadowed
            // one, whose streams the test can feed and drain.
            socket = createRfcommSocketToServiceRecord(uuid);
            return socket;
        }
    }

    /**
     * Builds a zero-filled reply of the given length with the status byte at index 9, so the
     * length must be at least 10.
     */
    private static byte[] reply(int status, int length) {
        byte[] b = new byte[length];
        b[9] = (byte) status;
        return b;
    }

    /** The reader answers find, select and read; the card's text comes back as a person's data. */
    @Test
    public void cardReplyFramesBecomePersonalInformation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothDevice reader = ShadowBluetoothDevice.newInstance(MAC);
        shadowOf(reader).setName("SYNTHESIS-IDCARD");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(reader));

        // The field widths add up to 15+1+2+8+35+18+15+8+8+18 = 128 characters, which in UTF-16LE
        // is exactly the 256 bytes copied below.
        String text = String.format("%-15s%s%s%s%-35s%s%-15s%s%s%-18s", "张三", "1", "01", "19800101",
                "重庆市江北区", "500105198001010011", "江北分局", "20200101", "20300101", "");
        byte[] card = reply(0x90, 1295);
        // The text goes in at offset 14 of the 1295-byte reply that carries status 0x90.
        System.arraycopy(text.getBytes(StandardCharsets.UTF_16LE), 0, card, 14, 256);
        Thread device = new Thread(() -> {
            try {
                while (ShadowSppDevice.socket == null) Thread.sleep(5);
                InputStream commands = shadowOf(ShadowSppDevice.socket).getOutputStreamSink();
                OutputStream replies = shadowOf(ShadowSppDevice.socket).getInputStreamFeeder();
                byte[] cmd = new byte[64];
                // There is one reply per command, in order: status 0x9F, then 0x90, then the card
                // frame. Each reply waits until a command has been read, so replies never run
                // ahead of requests.
                byte[][] answers = {reply(0x9F, 11), reply(0x90, 11), card};
                for (byte[] answer : answers) {
                    commands.read(cmd);
                    replies.write(answer);
                    replies.flush();
                }
                // Keeps the thread, and with it the link, alive until device.interrupt() at the
                // end of the test; the interrupt lands in the ignored catch.
                Thread.sleep(10_000);
            } catch (Exception ignored) {
            }
        });
        device.start();

        // A one-element array lets the callback lambda store the JSON so the wait below can see
        // it.
        String[] result = new String[1];
        BluetoothInformationHttp stored = new BluetoothInformationHttp();
        stored.setBtcode("SYNTHESIS-IDCARD");
        stored.setDeviceaddress(MAC);
        stored.setBind("1");
        // The stored record matches the bonded device's name and address, and its type matches the
        // 99 passed to the processor.
        stored.setDvtype("99");
        new BluetoothConnectProcessor(app, json -> result[0] = json, 99, stored).show();
        MainLooper.await(() -> result[0] != null);

        BluetoothData<PersonalInformation> data = new Gson().fromJson(result[0],
                new TypeToken<BluetoothData<PersonalInformation>>() {}.getType());
        assertEquals(0, data.getCode());
        // The name field is padded with spaces to 15 characters, hence the trim; the sex "1" and
        // nation "01" are expected back as 男 and 汉.
        assertEquals("张三", data.getData().getName().trim());
        assertEquals("男", data.getData().getSex());
        assertEquals("汉", data.getData().getNation());
        assertEquals("500105198001010011", data.getData().getCard());
        assertEquals("20200101-20300101", data.getData().getTermOfValidity());
        device.interrupt();
    }
}
