/*
 * Opens and connects a classic Bluetooth RFCOMM socket by trying four creation routes in turn.
 * They are: insecure by the SPP UUID, secure by that UUID, secure on channel 1, and insecure on
 * fallbackChannel. Each route looks up its BluetoothDevice method by reflection, calls
 * ConnectGuard.check(), sleeps 3 s and connects. Any failure closes the socket and returns null,
 * so connectDevice moves on to the next route. The result is the first connected socket, or null
 * if all four fail. The calling thread is blocked for at least 3 s per route that gets past
 * ConnectGuard.check().
 */
package garteto;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

public final class BluetoothSocketFactory {
    /**
     * The well-known Serial Port Profile service UUID.
     */
    public static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Used only by the fourth route and is not final. The third route hardcodes channel 1.
     */
    static int fallbackChannel = 1;

    public static BluetoothSocket connectDevice(final BluetoothDevice device)
    {
        final UUID uuid = sppUuid;
        BluetoothSocket socket = null;
        Log.d("BluetoothManagerBase", "connectBluetoothDevice");

        Log.d("BluetoothManagerBase", "connectBluetoothDevice createInsecureRfcommSocketToServiceRecord");
        socket = createInsecureSocket(device, uuid);

        // Each route runs only if every earlier one returned null, so at most one connected socket
        // is returned.
        if (socket == null) {
            Log.d("BluetoothManagerBase","connectBluetoothDevice createRfcommSocketToServiceRecord");
            socket = createRfcommSocket(device, uuid);
        }

        if (socket == null) {
            Log.d("BluetoothManagerBase", "connectBluetoothDevice createRfcommSocket");
            socket = createRfcommSocketByChannel(device);
        }
        if (socket == null) {
            Log.d("BluetoothManagerBase","connectBluetoothDevice createInsecureRfcommSocket");
            socket = createInsecureSocketByChannel(device,fallbackChannel);
        }

        return socket;
    }

    private static BluetoothSocket createInsecureSocket(final BluetoothDevice device, final UUID uuid) {
        Log.d("BluetoothManagerBase", "createInsecureRfcommSocketToServiceRecord>>>1");
        BluetoothSocket socket = null;
        try {
            Log.d("BluetoothManagerBase", "createInsecureRfcommSocketToServiceRecord...");
            // If the method is missing or the call throws, the error is printed and socket stays
            // null.
            final Method createInsecureRfcommSocketToServiceRecord = device.getClass().getMethod(
                    "createInsecureRfcommSocketToServiceRecord", new Class[] { UUID.class });
            socket = (BluetoothSocket) createInsecureRfcommSocketToServiceRecord.invoke(device, uuid);
            Log.d("BluetoothManagerBase", "createInsecureRfcommSocketToServiceRecord:"+ socket);
        } catch (final NoSuchMethodException e) {
            e.printStackTrace();
        } catch (final InvocationTargetException e) {
            e.printStackTrace();
        } catch (final IllegalAccessException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        // ConnectGuard.check() and connect() failures, and an interrupt during the sleep, reach
        // the outer catch, which closes the socket and returns null.
        try {
            ConnectGuard.check();
            // This route alone checks for null, returning null without sleeping when creation
            // failed.
            if(socket !=null){
                Log.d("BluetoothManagerBase", "createInsecureRfcommSocketToServiceRecord socket !=null");
                try {
                    // The connect call comes only after a fixed 3 s pause.
                    Thread.sleep(3000);
                    socket.connect();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Cancelled before connect: handled below like a failed connect.
                    Thread.currentThread().interrupt();
                    throw new IOException(e);
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            Log.d("BluetoothManagerBase","createInsecureRfcommSocketToServiceRecord IOException");
            try {
                // When socket is null, close throws NullPointerException, which is caught. finally
                // still clears the reference.
                socket.close();
            } catch (final IOException e1) {
                e1.printStackTrace();
            } catch (final NullPointerException e2) {
                e2.printStackTrace();
            }
            finally{
                socket = null;
            }
        }

        return socket;
    }

    private static BluetoothSocket createRfcommSocket(final BluetoothDevice device, final UUID uuid) {
        Log.d("BluetoothManagerBase", "createRfcommSocketToServiceRecord>>>2");
        BluetoothSocket socket = null;
        try {
            Log.i("BluetoothManagerBase", "createRfcommSocketToServiceRecord...");
            final Method createRfcommSocketToServiceRecord = device.getClass().getMethod(
                    "createRfcommSocketToServiceRecord", new Class[] { UUID.class });
            socket = (BluetoothSocket) createRfcommSocketToServiceRecord.invoke(device, uuid);
            Log.i("BluetoothManagerBase", "createRfcommSocketToServiceRecord:" + socket);

        } catch (final NoSuchMethodException e) {
            e.printStackTrace();
        } catch (final InvocationTargetException e) {
            e.printStackTrace();
        } catch (final IllegalAccessException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        try {
            // Without a null check, a failed creation reaches connect as null. The resulting
            // NullPointerException lands in the outer catch, so this route returns null after the
            // 3 s sleep.
            ConnectGuard.check();
            try {
                Thread.sleep(3000);
                socket.connect();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Cancelled before connect: handled below like a failed connect.
                Thread.currentThread().interrupt();
                throw new IOException(e);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            Log.d("BluetoothManagerBase","createRfcommSocketToServiceRecord IOException");
            try {
                socket.close();
            } catch (final IOException e1) {
                e1.printStackTrace();
            } catch (final NullPointerException e2) {
            e2.printStackTrace();
            }
            finally{
                socket = null;
            }
        }
        return socket;
    }

    private static BluetoothSocket createInsecureSocketByChannel(final BluetoothDevice device, final int channel)
    {        Log.d("BluetoothManagerBase", "createInsecureRfcommSocket>>>3");

        BluetoothSocket socket = null;
        try {
            Log.i("BluetoothManagerBase", "createInsecureRfcommSocket...");
            final Method createInsecureRfcommSocketToChannelMethod = device.getClass().getMethod(
                    "createInsecureRfcommSocket", new Class[] { int.class });
            // The channel comes from the caller; connectDevice passes fallbackChannel.
            socket = (BluetoothSocket) createInsecureRfcommSocketToChannelMethod.invoke(device, channel);
            Log.i("BluetoothManagerBase", "createInsecureRfcommSocketMethod:" + socket);
        } catch (final NoSuchMethodException e) {
            e.printStackTrace();
        } catch (final InvocationTargetException e) {
            e.printStackTrace();
        } catch (final IllegalAccessException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        try
        {
            ConnectGuard.check();
            try {
                Thread.sleep(3000);
                Log.d("BluetoothManagerBase", "createInsecureRfcommSocket socket !=null");
                // Same sleep-then-connect sequence as the UUID routes; any exception, including
                // one from ConnectGuard.check(), ends with null.
                socket.connect();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Cancelled before connect: handled below like a failed connect.
                Thread.currentThread().interrupt();
                throw new IOException(e);
            }
        }
        catch(final Exception e)
        {
            e.printStackTrace();
            Log.d("BluetoothManagerBase","createInsecureRfcommSocket IOException");
            try {
                socket.close();
            } catch (final IOException e1) {
                e1.printStackTrace();
            } catch (final NullPointerException e2) {
                e2.printStackTrace();
            }
            finally{
                socket = null;
            }
        }
        return socket;
    }

    private static  BluetoothSocket createRfcommSocketByChannel(final BluetoothDevice device)
    {
        Log.d("BluetoothManagerBase", "createRfcommSocket>>>4");

        BluetoothSocket socket = null;
        try {
            Log.i("BluetoothManagerBase", "createRfcommSocket...");
            final Method createRfcommSocketMethod = device.getClass().getMethod("createRfcommSocket", new Class[] { int.class });
            // The channel is fixed at 1 here, unlike the insecure channel route which takes it as
            // a parameter.
            socket = (BluetoothSocket) createRfcommSocketMethod.invoke(device, 1);
            Log.i("BluetoothManagerBase", "createRfcommSocketMethod:" + socket);
        } catch (final NoSuchMethodException e) {
            e.printStackTrace();
        } catch (final InvocationTargetException e) {
            e.printStackTrace();
        } catch (final IllegalAccessException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        try
        {
            ConnectGuard.check();
            try {
                Thread.sleep(3000);
                Log.d("BluetoothManagerBase", "createRfcommSocket socket !=null");
                socket.connect();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Cancelled before connect: handled below like a failed connect.
                Thread.currentThread().interrupt();
                throw new IOException(e);
            }
        }
        catch(final Exception e)
        {
            e.printStackTrace();
            Log.d("BluetoothManagerBase","createRfcommSocket IOException");
            try {
                socket.close();
            } catch (final IOException e1) {
                e1.printStackTrace();
            } catch (final NullPointerException e2) {
                e2.printStackTrace();
            }
            finally{
                // Clearing the reference makes every failure path return null, whether or not
                // close succeeded.
                socket = null;
            }
        }
        return socket;
    }
}
