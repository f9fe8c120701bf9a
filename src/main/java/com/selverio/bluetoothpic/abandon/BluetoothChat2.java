package com.selverio.bluetoothpic.abandon;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.aijk.jkjc.R;
import com.selverio.bluetoothpic.BluetoothChatService;

/**
 * This is the main Activity that displays the current chat session.
 */
public class BluetoothChat2 extends Activity{
	// Debugging
	private static final String TAG = "BluetoothChat";
	private static final boolean D = false;

	// Name of the connected device
	private String mConnectedDeviceName = null;
	// Array adapter for the conversation thread
	private ArrayAdapter<String> mConversationArrayAdapter;
	// Local Bluetooth adapter
	private BluetoothAdapter mBluetoothAdapter = null;
	// Member object for the chat services
	private BluetoothChatService mChatService = null;
	private ListView mConversationView;
	private Button mSendGMDButton;
	/**
	 * 0 shows incoming data as text; a GMD send sets 1, after which every read shows its first 8
	 * bytes as numbers. Nothing here sets it back to 0.
	 */
	private int states = 0;

	// Message types sent from the BluetoothChatService Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	// Key names received from the BluetoothChatService Handler
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	// Intent request codes
	private static final int REQUEST_ENABLE_BT = 3;

	/**
	 * setupChat must have run first, because mChatService is used without a null check. When not
	 * connected this only shows a toast, and an empty buffer is dropped without notice.
	 */
	private void sendMessage(byte[] buffer) {
		// Check that we're actually connected (state 3) before trying anything
		if (mChatService.getState() != 3) {
			Toast.makeText(this, "未连接", Toast.LENGTH_SHORT).show();
			return;
		}

		// Check that there's actually something to send
		if (buffer.length > 0) {
			// Tell the BluetoothChatService to write
			mChatService.write(buffer);
		}
	}

	/**
	 * Set up the UI and background operations for chat.
	 */
	private void setupChat() {
		// Initialize the array adapter for the conversation thread
		mConversationArrayAdapter = new ArrayAdapter<String>(this, R.layout.jkjc_message);
		mConversationView = (ListView) findViewById(R.id.in);
		mConversationView.setAdapter(mConversationArrayAdapter);

		mSendGMDButton = (Button) findViewById(R.id.button_sendGMD);
		mSendGMDButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Seven bytes: the three ASCII letters followed by four zero bytes.
				byte[] GMD = { 'G', 'M', 'D', 0, 0, 0, 0 };
				sendMessage(GMD);
				states = 1;
			}
		});


		// Initialize the BluetoothChatService to perform bluetooth connections
		mChatService = new BluetoothChatService(mHandler);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set up the window layout
		setContentView(R.layout.jkjc_main);

		// Get the local Bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "蓝牙不可用！", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stop the Bluetooth chat services
		if (mChatService != null)
			mChatService.stop();
	}

	@Override
	public synchronized void onPause() {
		super.onPause();
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		// Performing this check in onResume() covers the case in which BT was
		// not enabled during onStart(), so we were paused to enable it...
		// onResume() will be called when ACTION_REQUEST_ENABLE activity
		// returns.
		if (mChatService != null) {
			// Only if the state is none (0) do we know that we haven't
			// started already
			if (mChatService.getState() == 0) {
				// Start the Bluetooth chat service
				mChatService.start();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		
        // If BT is not on, request that it be enabled.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            // Otherwise, setup the chat session
        } else {
            // Runs only on the first onStart with Bluetooth on; later calls keep the existing
            // service and its handler. While Bluetooth is off no service exists, so onResume has
            // nothing to start.
            if (mChatService == null) setupChat();
        }
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
			if (mChatService == null) setupChat();
		}
	}

	// The Handler that gets information back from the BluetoothChatService
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				switch (msg.arg1) {
				case 3: // connected
					Toast.makeText(getApplicationContext(), "连接到", Toast.LENGTH_SHORT).show();; 
					// Each new connection clears the lines from the previous session.
					mConversationArrayAdapter.clear();
					break;
				case 2: // connecting
				    Toast.makeText(getApplicationContext(), "正在连接到", Toast.LENGTH_SHORT).show();; 
					break;
				case 1: // listening
				case 0: // none
				    Toast.makeText(getApplicationContext(), "未连接到", Toast.LENGTH_SHORT).show();; 
					break;
				}
				break;
			case MESSAGE_WRITE:
				byte[] writeBuf = (byte[]) msg.obj;
				// The whole buffer is decoded with the platform default charset.
				String writeMessage1 = new String(writeBuf);
				mConversationArrayAdapter.add("Me:  " + writeMessage1);
				break;
			case MESSAGE_READ:
				byte[] readBuf = (byte[]) msg.obj;
				// Only the first msg.arg1 bytes belong to this read.
				String readMessage = new String(readBuf, 0, msg.arg1);
				String data;
				if (states == 0){
					data = readMessage;
				}
				else {
					data = "Read Data:";
					// Shows at most 8 bytes, and no more than msg.arg1 says this read delivered.
					// Java bytes are signed, so 0xFF prints as -1.
					for (int i = 0; i < 8 && i < msg.arg1; i++) {
						data += String.format("%d,", readBuf[i]);
					}
				}

				// Until MESSAGE_DEVICE_NAME arrives, mConnectedDeviceName is null and the line
				// starts with "null".
				mConversationArrayAdapter.add(mConnectedDeviceName + ":  " + data);
				break;
			case MESSAGE_DEVICE_NAME:
				// save the connected device's name
				mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
			    Toast.makeText(getApplicationContext(), "连接到 " + mConnectedDeviceName, Toast.LENGTH_SHORT).show();; 
				break;
			case MESSAGE_TOAST:
                Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST), Toast.LENGTH_SHORT).show();; 
				break;
			}
		}
	};


}
