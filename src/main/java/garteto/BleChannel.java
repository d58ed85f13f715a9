/*
 * Carries bytes over a Bluetooth Low Energy GATT link managed by BluetoothDeviceHelper. init
 * enables the adapter and creates the helper, and connect then reuses that helper. connect opens
 * the link to the given address, discovers services, picks the first known service with its
 * matching characteristic pair, and subscribes to notifications on txCharacteristic. write sends
 * outgoing bytes in small chunks to rxCharacteristic, while read, available and clear work on the
 * helper's receivedBytes queue. init must run before connect, write or read, since all of them
 * dereference helper.
 */
package garteto;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

import java.util.UUID;

public final class BleChannel implements Channel {
	String logTag = "CommBlE";
	private BluetoothDeviceHelper helper;
	private Context context;
	/**
	 * Candidate services, tried in order. Entry i pairs with txUuidStrings[i] and
	 * rxUuidStrings[i], so the three arrays must keep the same length and order.
	 */
	UUID[] serviceUuids = {                               
            parseUuid("FFF0"),
            parseUuid("49535343-FE7D-4AE5-8FA9-9FAFD205E455"),                    
            parseUuid("18F0"),
            parseUuid("FF00"),
            parseUuid("0000FFF0-0000-1000-8000-00805F9B34FB"),
	};
	String[] txUuidStrings = {
            "FFF1",
            "49535343-1E4D-4BD9-BA61-23C647249616",
            "2AF0",
            "FF01",
            "0000FFF4-0000-1000-8000-00805F9B34FB"
	};
	String[] rxUuidStrings = {
            "FFF2",
            "49535343-8841-43F4-A8D4-ECBE34729BB3",
            "2AF1",
            "FF02",
            "0000FFF1-0000-1000-8000-00805F9B34FB"
	};
	boolean connected = false;
	private BluetoothGattCharacteristic txCharacteristic;
	private BluetoothGattCharacteristic rxCharacteristic;
	
    /**
     * Four-character short UUIDs are placed into the Bluetooth base UUID, so "FFF0" becomes
     * 0000FFF0-0000-1000-8000-00805F9B34FB. Any other string is parsed as a full UUID, and
     * UUID.fromString throws if it is malformed.
     */
    private static UUID parseUuid(final String uuid) {                            
        if (uuid.length() == 4) {                                                 
            return UUID.fromString(String.format("0000%s-0000-1000-8000-00805F9B34FB", uuid));                      
        }                                                                         
        else {                                                                    
            return UUID.fromString(uuid);                                         
        }                                                                         
    } 
	
	public BleChannel() {
		
	}
	
	@Override
	public void init(Context context) {
		this.context = context;
		BluetoothManager btManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter btAdapter = btManager.getAdapter();
		btAdapter.enable();
		helper = new BluetoothDeviceHelper(this.context);
	}
	@Override
	public void destroy() {
		if (helper != null) {
			helper.disconnect();
		}
	}
	@Override
	public boolean isConnected() {
		// Both flags must hold. connected is set only after both characteristics were found, while
		// helper.connected follows the link itself.
		if (connected && helper.connected) {
			return true;
		} else {
			return false;
		}
	}
	@Override
	public boolean connect(String text) {
		// A null or empty address fails at once, without touching the current link.
		if (text == null) {
			return false;
		}
		if (text.length() == 0) {
			return false;
		}
		// The flag is reset and any previous link dropped before the new device is looked up, so a
		// failed attempt always leaves connected false.
		connected = false;
		helper.disconnect();
		BluetoothManager btManager = (BluetoothManager) helper.context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter btAdapter = btManager.getAdapter();
        helper.device = btAdapter.getRemoteDevice(text);
        
        boolean ret = helper.connect();
        if ( ret ) {
        	// Service discovery gets up to three tries and is skipped when helper.connect fails.
        	// The later helper.isConnected check decides whether the service setup runs at all.
        	int ntry = 3;
        	while( ntry > 0 ) {
        		Log.w(logTag, "connect: discoverServices ntry = " + ntry);
        		ret =  helper.discoverServices();
        		if ( ret ) {
        			break;
        		}
        		ntry -=1;
        	}
        }

	    if (helper.isConnected()){
	    	int i =0;
	    	BluetoothGattService uartsvc = null;
            // The first matching service wins, and i is left at its index to pick the
            // characteristic strings. For example, finding 18F0 leaves i = 2, which selects 2AF0
            // for tx and 2AF1 for rx.
            for ( i = 0; i < serviceUuids.length; i++ ) {
                uartsvc = helper.getGatt().getService(serviceUuids[i]);
                if ( uartsvc != null ) {
                    break;
                }
            }
            
	    	if ( uartsvc != null ) {
	            txCharacteristic = uartsvc.getCharacteristic(parseUuid(txUuidStrings[i]));
	            rxCharacteristic = uartsvc.getCharacteristic(parseUuid(rxUuidStrings[i]));
	    		// connected becomes true only when both characteristics exist, whether or not tx
	    		// supports notifications.
	    		if ( txCharacteristic == null || rxCharacteristic == null ) {
	    		} else {
		    		connected = true;
					Log.w(logTag, "connected");
					Log.w(logTag, "tx.getProperties()=" + txCharacteristic.getProperties());
		    		if( (txCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0 ) {			    		
		    			boolean set_cha_tf = helper.getGatt().setCharacteristicNotification(txCharacteristic, true);
		    			Log.v("BluetoothDeviceHelper", "setCharacteristicNotification enable true ret = " + set_cha_tf);
		    			Log.w(logTag, "setCharacteristicNotification:  " +  set_cha_tf );
		    			    			
		    			helper.readCharacteristic(txCharacteristic);

		    			// Inside this block NOTIFY is known to be set, so each descriptor of tx is
		    			// written with ENABLE_NOTIFICATION_VALUE. Each write result is only logged
		    			// and does not change connected.
		    			for (BluetoothGattDescriptor descriptor : txCharacteristic.getDescriptors()) {
		    				if ( (txCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0 ) 
		    			    	descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		    			    else if ( (txCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE ) != 0 )
		    			    	descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
		    			    
		    				boolean setdeps_tf = helper.writeDescriptor(descriptor);
		        			Log.w(logTag, "writeDescriptor :  " +  descriptor.getUuid() + " " + setdeps_tf );
		    			}
		    		}
		    		else
		    			Log.w(logTag, "getCharacteristic : tx == null  || rx != null ) "); 
	    		}
	    	} else
	    		Log.w(logTag, "uartsvc == null "); 
	    }
	    
		return connected;
	}
	@Override
	public void disconnect() {
		helper.disconnect();
		connected = false;
	}
	
	/**
	 * Largest payload per characteristic write, in bytes.
	 */
	static int BLE_MAX_SEND_BLOCK = 17;

	@Override
	public int write(byte[] data, int index, int length) {
		int pos = 0;
		// Sends data[index..index+length) in chunks of at most BLE_MAX_SEND_BLOCK, so length 40
		// goes out as 17, 17 and 6. A failed write stops the loop, and the bytes sent before it
		// are returned.
		while( pos < length) {
			int len = length - pos;
			if ( len > BLE_MAX_SEND_BLOCK ) len = BLE_MAX_SEND_BLOCK;
			byte[] bytes = ByteUtils.subBytes(data, index + pos, len);
			rxCharacteristic.setValue(bytes);
			boolean ret = helper.writeCharacteristic(rxCharacteristic);
			if ( ret ) {
				pos += len;
			} else {
				break;
			}
		}

		return pos;
	}

	@Override
	public int available() {
		return helper.receivedBytes.size();
	}

	@Override
	public void clear() {
		helper.receivedBytes.clear();
	}

	@Override
	public int read(byte[] dest, int offset, int maxlen) {
		// Copies up to maxlen bytes from the helper's queue into dest starting at offset and
		// returns the count. It never waits, returning 0 when nothing has arrived.
		int len = 0;
		while ( true ) {
			if (len >= maxlen ) break;
			Byte obj = null;
			if (helper.receivedBytes.isEmpty() ==false ) {
	            // Each poll is made while holding the queue's own monitor.
	            synchronized(helper.receivedBytes) {
	                obj = helper.receivedBytes.poll();
	                dest[len+offset] = obj.byteValue();
	                len +=1;
	            }
	        } else {
	        	break;
	        }			
		}
		return len;
	}
	
	
}
