/*
 * Wraps the Bluetooth LE scanner and advertiser behind static methods. A scan goes from startScan
 * through createScanSettings to startScanWithSettings, which stores the listener and registers the
 * one static ScanCallback. That callback turns each platform ScanResult into a ScanResultInfo
 * holding the device, the RSSI and the raw record bytes before passing it on. Advertising keeps
 * the same pattern with one static AdvertiseCallback and listener. All state is static, so each
 * process has a single scan listener and a single advertise listener, and the stop methods depend
 * on those same callback objects.
 */
package unnamed;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Callers must check the platform version before touching this class, because its fields and
 * signatures name android.bluetooth.le types.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class LollipopBle
{
    // use methods & classes that only exist in API level 21 or above at runtime
    
    public interface ScanListener
    {
        /**
         * Called only when the settings carry a non-zero report delay; otherwise results come one
         * at a time through onResult.
         */
        public void onBatchScanResults(List<ScanResultInfo> results);
        public void onResult(ScanResultInfo result);
        /**
         * Codes are the platform's ScanCallback values, or SCAN_FAILED_INTERNAL_ERROR when no
         * scanner was available at start.
         */
        public void onScanFailed(int errorCode);
    }
    
    /**
     * Copy of a scan result without android.bluetooth.le types, filled once by toResultInfo.
     */
    public static final class ScanResultInfo
    {
        public BluetoothDevice device;
        /**
         * Signal strength in dBm as the platform reported it.
         */
        public int rssi;
        /**
         * Raw advertisement bytes, or null when the result had no scan record.
         */
        public byte[] scanRecord;
    }
    
    /**
     * Only one scan listener exists at a time; each start replaces the previous one.
     */
    private static ScanListener scanListener;
    
    /**
     * Kept as a single static instance because stopScan must pass the exact object that startScan
     * registered.
     */
    private static ScanCallback scanCallback = new ScanCallback()
    {
        @Override
        public final void onBatchScanResults(List<ScanResult> results)
        {
            // Results that arrive while no listener is set are dropped.
            if( scanListener != null )
            {
                // The capacity is presized to the batch, and results keep the platform's order.
                List<ScanResultInfo> infos = new ArrayList<ScanResultInfo>(results.size() );
                
                for( int i = 0, resultsLength = results.size(); i < resultsLength; i++)
                {
                    ScanResult result = results.get(i);
                    
                    infos.add(toResultInfo(result));
                }
                
                scanListener.onBatchScanResults(infos);
            }
        }
        
        @Override
        public final void onScanFailed(int errorCode)
        {
            if( scanListener != null )
            {
                scanListener.onScanFailed(errorCode);
            }
        }
        
        @Override
        public final void onScanResult(int callbackType, ScanResult result)
        {
            if( scanListener != null )
            {
                // callbackType is not passed on, so listeners cannot tell which kind of report
                // produced the result.
                ScanResultInfo info = toResultInfo(result);
                
                scanListener.onResult(info);
            }
        }
    };
    
    public interface AdvertiseListener
    {
    }
    
    private static AdvertiseListener advertiseListener;
    
    private final static AdvertiseCallback advertiseCallback = new AdvertiseCallback()
    {
        @Override
        public void onStartFailure(int errorCode)
        {
            if( advertiseListener != null )
            {
            }
        }
        
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect)
        {
            if( advertiseListener != null )
            {
                toAdvertiseParams(settingsInEffect);
            }
        }
    };
    
    /**
     * Returns the shared instance, the same one startScan registers and stopScan passes back.
     */
    public static ScanCallback getScanCallback()
    {
        return scanCallback;
    }
    
    /**
     * Only builds settings; nothing starts here. The mode is passed through, and the report delay
     * depends on batching support and the timing. For example, a 500 ms timing on an adapter with
     * offloaded batching gives a 500 ms delay, and disabled timing gives 0.
     */
    public static ScanSettings.Builder createScanSettings(BluetoothAdapter adapter, int scanMode, ScanTiming scanTiming)
    {
        ScanSettings.Builder settingsBuilder = new ScanSettings.Builder();
        // ScanSettings.Builder.setScanMode throws IllegalArgumentException for values outside its
        // SCAN_MODE constants.
        settingsBuilder.setScanMode(scanMode);
        
        if( adapter.isOffloadedScanBatchingSupported() )
        {
            // A non-zero delay makes the platform buffer results and deliver them through
            // onBatchScanResults; zero delivers each result through onScanResult.
            long reportDelay = ScanTiming.isDisabled(scanTiming) ? 0 : scanTiming.millis;
            
            settingsBuilder.setReportDelay(reportDelay);
        }
        else
        {
            // Without offloaded batching, any delay is ignored and results always arrive one at a
            // time.
            settingsBuilder.setReportDelay(0);
        }
        
        return settingsBuilder;
    }
    
    /**
     * The adapter must be non-null here, because createScanSettings calls it before any null
     * check.
     */
    public static void startScan(BluetoothAdapter adapter, int scanMode, ScanTiming scanTiming, ScanListener listener)
    {
        ScanSettings.Builder settingsBuilder = createScanSettings(adapter, scanMode, scanTiming);
        
        startScanWithSettings(adapter, settingsBuilder.build(), listener);
    }
    
    public static void startScanWithSettings(BluetoothAdapter adapter, ScanSettings scanSettings, ScanListener listener)
    {
        // The listener is stored before the adapter check so the failure reported just below still
        // reaches it.
        scanListener = listener;
        
        // getBluetoothLeScanner returns null while Bluetooth is off, so the scanner is checked
        // before use.
        if( adapter == null || adapter.getBluetoothLeScanner() == null )
        {
            scanCallback.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
        }
        else
        {
            // A null filter list scans for every advertiser.
            adapter.getBluetoothLeScanner().startScan(null, scanSettings, scanCallback);
        }
    }
    
    /**
     * Does nothing when the adapter is null or no scanner is available. scanListener is not
     * cleared.
     */
    public static void stopScan(BluetoothAdapter adapter)
    {
        if( adapter != null )
        {
            // The scanner is read again at stop time, since it is null while Bluetooth is off.
            BluetoothLeScanner leScanner = adapter.getBluetoothLeScanner();
            
            if( leScanner != null )
            {
                leScanner.stopScan(scanCallback);
            }
        }
    }
    
    /**
     * True only means the request was submitted; the outcome arrives later through
     * advertiseCallback. When false, the previous listener is left in place.
     */
    public static boolean startAdvertising(BluetoothAdapter adapter, AdvertiseSettings advSettings, AdvertiseData advData, final AdvertiseListener listener)
    {
        // The adapter must be non-null. When the platform offers no advertiser, this returns false
        // and starts nothing.
        BluetoothLeAdvertiser leAdvertiser = adapter.getBluetoothLeAdvertiser();
        
        if( leAdvertiser != null )
        {
            // Stored before the start call so that advertiseCallback finds it whenever the
            // platform answers.
            advertiseListener = listener;
            
            // A failure is reported through advertiseCallback.onStartFailure, not as this method's
            // return value.
            leAdvertiser.startAdvertising(advSettings, advData, advertiseCallback);
            
            return true;
        }
        
        return false;
    }
    
    public static void stopAdvertising(BluetoothAdapter adapter)
    {
        if( adapter != null )
        {
            BluetoothLeAdvertiser leAdvertiser = adapter.getBluetoothLeAdvertiser();
            
            if( leAdvertiser != null )
            {
                // This must be the same callback instance that startAdvertising used, or
                // advertising does not stop.
                leAdvertiser.stopAdvertising(advertiseCallback);
            }
        }
    }
    
    /**
     * True only means the request was queued; the new MTU arrives later through
     * BluetoothGattCallback.onMtuChanged.
     */
    public static boolean requestMtu(BluetoothGatt gatt, int mtu)
    {
        return gatt.requestMtu(mtu);
    }
    
    /**
     * True only means the platform accepted the request.
     */
    public static boolean requestConnectionPriority(BluetoothGatt gatt, int connectionPriority)
    {
        return gatt.requestConnectionPriority(connectionPriority);
    }
    
    /**
     * Used for both single and batched results, so both paths hand listeners the same shape.
     */
    private static ScanResultInfo toResultInfo(ScanResult result)
    {
        ScanResultInfo retVal = new ScanResultInfo();
        
        retVal.device = result.getDevice();
        retVal.rssi = result.getRssi();
        // The platform may deliver a result without a scan record.
        retVal.scanRecord = result.getScanRecord() != null ? result.getScanRecord().getBytes() : null;
        
        return retVal;
    }

    /**
     * Converts the platform's mode, power level and timeout to the app types through their
     * converters; the platform timeout is in milliseconds.
     */
    public static AdvertiseParams toAdvertiseParams(AdvertiseSettings advSettings)
    {
        AdvertiseParams retVal = new AdvertiseParams(AdvertiseParams.Mode.fromNative(advSettings.getMode()), AdvertiseParams.Power.fromNative(advSettings.getTxPowerLevel()), ScanTiming.fromMillis(advSettings.getTimeout()));
        
        return retVal;
    }
}
