/*
 * Carries bytes over a classic Bluetooth socket. connect takes a parameter string whose mac entry
 * is either an address or a device name. Names are resolved through bonded devices first and then
 * through discovery, whose results arrive through the DeviceReceiver that init registers. Once the
 * socket is open, a ConnectedThread reads it in the background into a byte queue that available,
 * read and clear work on, while write goes straight to the socket's output stream. The reader
 * thread and the receiver both set the volatile disconnected flag that isConnected reports.
 */
package garteto;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class ClassicBluetoothChannel implements Channel {
	private final String logTag = "CommBlue";
	Context context;
	private BluetoothSocket socket = null;
	BluetoothDevice remoteDevice = null;
	ConnectedThread connectedThread = null;
	/**
	 * Loop condition of the reader thread. ConnectedThread.stop clears it, and connectSocket sets
	 * it just before starting a new reader.
	 */
	volatile boolean readerActive;
	/**
	 * Time in milliseconds of the last failed socket connect or the last disconnect. connect uses
	 * it to space attempts apart.
	 */
	private long lastAttemptTime = 0;
	boolean deviceFound = false;
	/**
	 * Written by the reader thread on a read error and by the receiver on an ACL disconnect, and
	 * read by isConnected on other threads, hence volatile.
	 */
	volatile boolean disconnected = true;
	/**
	 * Name-to-address entries from discovery, written by DeviceReceiver on the main thread and
	 * polled by findMacByName.
	 */
	Map<String, String> nameToMacMap  = Collections.synchronizedMap(new HashMap<String, String>());

	/**
	 * Resolves a device name to its address, or returns null. Bonded devices are checked first by
	 * exact name. Otherwise discovery runs, and the map is polled every 100 ms up to 100 times,
	 * about 10 seconds, stopping early once CommManager.cancelled is set. Discovery is cancelled
	 * on both the found and the not-found paths.
	 */
	private String findMacByName(String blueName) {
		Log.d(logTag, "bluenametoblueMac");
		BluetoothAdapter mBluetoothAdapter =BluetoothAdapter.getDefaultAdapter();
		if(!mBluetoothAdapter.isEnabled()){
			mBluetoothAdapter.enable();
		}
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		BluetoothDevice device_t;
        for (BluetoothDevice device : pairedDevices) {
        	device_t = device;
            if(blueName.equals(device_t.getName()))
                return device_t.getAddress();
        }

		mBluetoothAdapter.startDiscovery();
		
		int nTry = 100;
		// Entries left from earlier discoveries are dropped so they cannot match.
		nameToMacMap.clear();
        while( nTry > 0 && CommManager.cancelled == false ) {
        	try {
        		// The map is synchronized, since the receiver writes it on the main thread.
        		if ( nameToMacMap.containsKey(blueName) ) {
        			mBluetoothAdapter.cancelDiscovery();
        			return nameToMacMap.get(blueName);
        		}
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
            nTry--;

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		mBluetoothAdapter.cancelDiscovery();
		Log.v(logTag, "blueName to blueMac " + blueName);
        return null;
	}
	
	@Override
	public boolean connect(String params) {
		Log.d(logTag, "connect:" + params);
		
    	/* check how long ago the last connection attempt was performed if too close - insert a little pause */
		final int CONNECTION_FREQUENCY = 2000;
        // Any attempt within 2000 ms of the last one sleeps the full 2000 ms rather than the
        // remainder, so a gap of 500 ms still waits 2000 ms. On the first call lastAttemptTime is
        // 0, so the gap is large and there is no wait.
        long timeSinceLastAttempt = System.currentTimeMillis() - lastAttemptTime;
        if ( (timeSinceLastAttempt < CONNECTION_FREQUENCY ) && timeSinceLastAttempt > 0  ) {
        	try {
				Thread.sleep( CONNECTION_FREQUENCY );
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
		disconnect();
		BluetoothAdapter mBluetoothAdapter =BluetoothAdapter.getDefaultAdapter();
		if(!mBluetoothAdapter.isEnabled()){
		    mBluetoothAdapter.enable();
		}
		
		BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
		
		Map<String, Object> map = ParamParser.parse(params);
		
		String mac;
		remoteDevice = null;
		try {
            // A missing mac entry throws here, and the catch below turns that into a false result.
            mac = ((String) map.get("mac")).toString();
            
		    boolean hasmac = false;
		    // The value counts as an address only when it has 17 characters with colons at
		    // positions 2, 5, 8 and 11, as in 00:11:22:33:44:55. Anything else is looked up as a
		    // device name.
		    if ( mac.length() == 17) {
		        if ( mac.charAt(2) == ':' &&
		             mac.charAt(5) == ':' &&
		             mac.charAt(8) == ':' &&
		             mac.charAt(11) == ':'  ) {
		            hasmac = true;
		        }
		    }
		    
		    if ( hasmac == false) {
		        String foundMac = findMacByName(mac);
		        if ( foundMac == null ) {
		            Log.w(logTag, "bluename not found " + mac );
		            return false;
		        }
		        mac = foundMac;
		    }
		    remoteDevice = mBluetoothAdapter.getRemoteDevice(mac);	
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// Discovery is stopped again here because findMacByName may have started it since the
		// first cancel.
		BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
		
        return connectSocket();
	}

    /**
     * Opens the socket to remoteDevice. On success it replaces any old reader with a fresh
     * ConnectedThread and returns true. Only a failure stamps lastAttemptTime here.
     */
    private boolean connectSocket() {
        try { 
        	Log.d(logTag, "connectBluetoothDevice");

            socket = BluetoothSocketFactory.connectDevice(remoteDevice);
        } catch( Exception e ) {
        	Log.d(logTag, "connectBluetoothDevice exception");
        	e.printStackTrace();
        	socket = null;
        }
        
        if( socket != null ) {
        	Log.d(logTag, "socket !=null");
        	// disconnected is cleared before the new reader starts, so a read error from that
        	// thread is not overwritten afterwards.
        	disconnected = false;
        	if ( connectedThread != null ) {
        		connectedThread.stop();
        		connectedThread = null;
        	}
        	connectedThread = new ConnectedThread(socket);
        	// readerActive must be true before start, since an earlier stop left it false and run
        	// would otherwise leave its loop at once.
        	readerActive = true;
        	connectedThread.thread.start();
        	Log.d(logTag, "ConnectedThread true");
        	return true;
        }
        
        lastAttemptTime = System.currentTimeMillis();

        return false;
    }
    
    
	@Override
	public void disconnect() {
		// Only an open socket is torn down. The streams close first, then the socket, and only
		// then is the reader stopped, so its blocked read can end with an IOException and let
		// stop's wait finish early.
		if ((socket != null)) {
			try {
				InputStream tmpIn = socket.getInputStream();
				OutputStream tmpOut = socket.getOutputStream();

				if (tmpIn != null) {
					tmpIn.close();
					Log.w(logTag,"[disconnectSocket] Close the input stream");
				}
				if (tmpOut != null) {
					tmpOut.close();
					Log.w(logTag,"[disconnectSocket] Close the output stream");
				}
				if (socket != null) {
					socket.close();
					Log.w(logTag,"[disconnectSocket] Close bluetooth socket "
							+ socket.toString() + " ; device name is "
							+ socket.getRemoteDevice().getName());
				}
				socket = null;
				
				if ( connectedThread != null ) {
	        		connectedThread.stop();
	        		connectedThread = null;
	        	}
			} catch (IOException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
			
			// Stamped so that a connect right after a disconnect is spaced out.
			lastAttemptTime = System.currentTimeMillis();
		}
	}
	@Override
	public int write(byte[] data, int index, int len) {
		Log.w(logTag, "send data len=" + len);
		if (socket == null) {
			return 0;
		}
		try {
			OutputStream mmOutStream = socket.getOutputStream();
			mmOutStream.write(data, index, len);
			return len;
		} catch (IOException e) {
			Log.w(logTag, e.getMessage());
		}

		return 0;
	}

	@Override
	public int available() {
		// connectedThread is null before the first connection and after a disconnect.
		if (connectedThread == null) {
			return 0;
		}
		return connectedThread.receiveQueue.size();
	}

	@Override
	public void clear() {
		try {
			if ( connectedThread != null ) {
				connectedThread.receiveQueue.clear();
			}
		} catch (Exception e) {
		}
	}
	   /**
	    * Background reader that owns one socket's input stream. run pushes each received byte onto
	    * receiveQueue until readerActive is cleared or a read throws.
	    */
	   public final class ConnectedThread implements Runnable {
	        ConcurrentLinkedQueue<Byte> receiveQueue = new ConcurrentLinkedQueue<Byte>(); // received data
	         
	        private InputStream inputStream;      // socket's input stream for reading data 
	        Thread thread = null;
	        /**
	         * Set to 0 while run is active and to 1 once it leaves its loop; stop polls this
	         * value.
	         */
	        int readState = 0;
	        protected BluetoothSocket socket;
	        
	        /** Constructor */
	        private ConnectedThread(BluetoothSocket socket) { 
	        	// The thread is named after the remote device and is started by connectSocket, not
	        	// here.
	        	thread = new Thread(this, socket.getRemoteDevice().toString());
	            this.socket = socket;
	            InputStream tmpIn = null;

	            try {
	                tmpIn = socket.getInputStream();
	                Log.i(logTag, "[ConnectedThread] Constructure: Set up bluetooth socket i/o stream");
	              
	            } catch (IOException e) {
	                Log.e(logTag, "[ConnectedThread] temp sockets not created", e);
	            }

	            inputStream = tmpIn;
	        } 
	        
			/**
			 * Clears the shared readerActive flag and waits up to 100 polls of 100 ms, about 10
			 * seconds, for run to set readState to 1. It returns after that limit even if the
			 * thread is still blocked in a read.
			 */
			public void stop() {
				readerActive = false;
				int wait = 100;
				while (true) {
					if (wait <= 0)
						break;
					if (readState == 1) {
						break;
					}
					ByteUtils.sleep(100);
					Log.w(logTag, "ConnectedThread stop wait status " + readState);
					wait--;
				}
			}


			@Override
			public void run() {
				Log.d(logTag, "BEGIN ConnectedThread" + this);
				byte[] buffer = new byte[4096];
				int bytes;
				readState = 0;
				// Bytes left in the queue from before this run are dropped before reading starts.
				this.receiveQueue.clear();
				
				while (readerActive) {
					try {
						/* The method read will be blocked until some char input from BT or exception occurs.*/
						Log.i(logTag, "read start");
						Log.i(logTag, "mmInStream.read queueData.size(): " + receiveQueue.size());
						// Blocks for up to 4096 bytes. A result of 0 or -1 adds nothing, and the
						// loop reads again while readerActive holds.
						bytes = this.inputStream.read(buffer, 0, 4096);
						Log.i(logTag, "[ConnectedThread] mmInStream.read: " + bytes);
						if (bytes > 0) {
							for (int i = 0; i < bytes; i++) {
								this.receiveQueue.add(buffer[i]);
							}
							Log.i(logTag, "[ConnectedThread] queueData.add bytes: " + bytes);
						}
						Log.i(logTag, "[ConnectedThread] read bytes: " + bytes);
					}
					catch (IOException e) {
						Log.w(logTag, "[ConnectedThread] connection lost", e);
						Log.w(logTag, "[ConnectedThread] disconnect the socket");
						// A failed read marks the outer channel disconnected and ends the thread.
						disconnected  = true;
						break;
					}
				}
				readState = 1;
			}
	    }
	    

		@Override
		public int read(byte[] dest, int offset, int maxlen) {
			int len = 0;
			if (this.connectedThread == null) {
				return 0;
			}
			while (true) {
				if (len >= maxlen)
					break;
				if (this.connectedThread.receiveQueue.isEmpty() == false) {
					Byte obj = this.connectedThread.receiveQueue.poll();
					dest[len + offset] = obj.byteValue();
					len += 1;
				} else {
					break;
				}
			}
			return len;
		}
		
		/**
		 * Main-thread receiver for discovery results and ACL disconnects. Every discovered device
		 * is recorded by name. An event only counts for the device whose address equals
		 * remoteDevice's, which fires onPlugin or onPlugout on PosController.defaultListener. Any
		 * exception raised while handling an event is swallowed.
		 */
		final class DeviceReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					if(BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {      					        	    	
						Log.v(logTag, "### BT BluetoothDevice.ACTION_FOUND ##");
		        	    BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);        	    
		        	    if ( device != null ) {
		        	    	Log.v(logTag, "Name : "  + device.getName() + " Address: " + device.getAddress() ); 
		        	    	
		        	    	// The name may be null, which the synchronized HashMap accepts as a
		        	    	// key.
		        	    	nameToMacMap.put(device.getName(), device.getAddress());
		        	    	String macString = "";
		        	    	if (remoteDevice != null) {
                                macString = remoteDevice.getAddress();
                            }
                            if(device.getAddress().equals(macString)){
                                deviceFound = true;
                                PosController.defaultListener.onPlugin(device.getAddress());
		        	    	}
		        	    	
		        	    	if ( PosController.resultCallback != null  ) {
		        	    		if ( device.getName() != null ) {
		        	    			if ( device.getName().startsWith("MP-") ) {
		        	    				// scanned devices are not reported to the result callback
		        	    			}
		        	    		}
		        	    	}
		        	    }      	    		
					} else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())){
						    BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
							String macString = "";
							if (remoteDevice != null) {
                                macString = remoteDevice.getAddress();
                            }
							if(device.getAddress().equals(macString)){
								disconnected = true;
	                            PosController.defaultListener.onPlugout(device.getAddress());
							}
					}
			    } catch (Exception e) {
			    }
			}
		}
		
		DeviceReceiver receiver;
		
		/**
		 * Unregisters the current receiver if there is one, logging any failure, and always clears
		 * the field. init and destroy run it on the main thread.
		 */
		void unregisterReceiver() {
			Log.w(logTag, "unregisterReceiver: " );
			if ( receiver != null ){
				try {
					context.unregisterReceiver(receiver);
				} catch (Exception e) {
					Log.w(logTag, e.getMessage());
				}
		    }
		    receiver = null;			
		}


		@Override
		public void init(Context context) {
			Log.w(logTag, "init CommBluetooth ");
	
			this.context = context;
			
			try {
				Log.w(logTag, "init CommBluetooth" + this.context.toString());
				// Registration is posted to the main looper, so the receiver field is only changed
				// there. A receiver left from an earlier init is unregistered first, so calling
				// init again keeps a single registration.
				Handler handler = new Handler(this.context.getMainLooper());
				handler.post( new Runnable() { 
					public void run() {
						unregisterReceiver();
						try {
							Log.w(logTag, "registerReceiver: ");
							receiver = new DeviceReceiver();
							IntentFilter filter = new IntentFilter();
					        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED); 
					        filter.addAction(BluetoothDevice.ACTION_FOUND);
					        context.registerReceiver(receiver, filter); 
					    } catch(Exception e) {
					    	Log.w(logTag, e.getMessage());
					    }
					} 
				});	
			}
			catch(Exception e){
				Log.w(logTag, "init: " + e.getMessage());
			}
		}


		@Override
		public void destroy() {
			// Only unregisters the receiver; any open socket and reader stay until disconnect.
			if ( context != null ) {
				try {
					Handler handler = new Handler(context.getMainLooper());
					handler.post( new Runnable() { 
						public void run() {
							unregisterReceiver();
						} 
					});
				}
				catch(Exception e){
					Log.w(logTag, "destory: " + e.getMessage());
				}
			}
		}


		@Override
		public boolean isConnected() {
			// Connected means a socket exists and neither the reader thread nor the receiver has
			// flagged a disconnect since connectSocket cleared the flag.
			boolean ret;
			if ( socket == null ) {
				ret = false;
			} else {
				if ( disconnected ) {
				  ret = false;
				} else {
				  ret = true; 
				}
			}
			return ret;
		}
}
