/*
 * Describes an advertisement: interval bounds, connectability, service UUIDs, manufacturer and
 * service data, a local name and a TX-power flag. Service UUIDs come in through addServiceUuids,
 * which tags each one SHORT or FULL, and getServiceUuids strips the tags off again. EMPTY is a
 * sentinel that isNull recognises by identity only.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Advertisement implements Sized
{
    /**
     * Only this exact instance reports isNull, so a fresh default-constructed object is never
     * treated as empty.
     */
    public static final Advertisement EMPTY = new Advertisement();
    
    public Interval<Integer> intervalMin;
    public Interval<Integer> intervalMax;
    
    private boolean connectable = false;
    
    public final List<ServiceUuid> serviceUuids = new ArrayList<ServiceUuid>();
    
    public Short manufacturerId;
    public byte[] manufacturerData;
    
    public final Map<UUID, byte[] /*service data*/> serviceData;
    
    public String localName;
    
    public boolean includeTxPower;
    
    public Advertisement()
    {
        serviceData = new HashMap<UUID, byte[]>();
    }

    /**
     * The serviceData map is stored as the given reference, not copied, and manufacturerId is
     * boxed here, so this constructor never leaves it null.
     */
    public Advertisement(Interval<Integer> intervalMin, Interval<Integer> intervalMax, List<UUID> serviceUuids, boolean connectable, short manufacturerId, byte[] manufacturerData, Map<UUID, byte[]> serviceData, String localName, boolean includeTxPower)
    {
        this.intervalMin = intervalMin;
        this.intervalMax = intervalMax;
        
        this.addServiceUuids(serviceUuids);
        
        this.manufacturerId = manufacturerId;
        this.manufacturerData = manufacturerData;
        
        this.serviceData = serviceData;
        
        this.localName = localName;
        
        this.includeTxPower = includeTxPower;
        
        this.connectable = connectable;
    }
    
    /**
     * A null list is ignored and duplicates are appended again; returns this so calls can be
     * chained.
     */
    public final Advertisement addServiceUuids(List<UUID> serviceUuids)
    {
        if( serviceUuids != null )
        {
            for( UUID uuid : serviceUuids )
            {
                // a UUID that survives the round trip through its 16-bit form is a short (SIG) UUID
                short shortUuid = (short) (uuid.getMostSignificantBits() >>> 32);
                // The 16 bits taken are bits 32 to 47 of the UUID, e.g. 0x180F when the first
                // group is 0000180F; if rebuilding from them gives back the same UUID, the UUID is
                // SHORT.
                UUID checkLong = Uuids.fromShort(ByteUtils.bytesToHex(ByteUtils.shortToBytes(shortUuid)));
                boolean isBluetoothSig = checkLong.equals(uuid);
                
                ServiceUuid.UuidSize size = isBluetoothSig ? ServiceUuid.UuidSize.SHORT : ServiceUuid.UuidSize.FULL;
                
                this.serviceUuids.add(new ServiceUuid(uuid, size));
            }
        }
        
        return this;
    }
    
    public final Interval<Integer> getIntervalMax()
    {
        // Never returns null: a missing maximum reads as an interval of 0.
        return intervalMax == null ? new Interval<Integer>(0) : intervalMax;
    }
    
    public final List<UUID> getServiceUuids()
    {
        // A new list on each call, so changes to it never reach serviceUuids.
        final List<UUID> retVal = new ArrayList<UUID>();
        
        if( serviceUuids != null )
        {
            for( ServiceUuid serviceUuid : serviceUuids )
            {
                retVal.add(serviceUuid.uuid);
            }
        }
        
        return retVal;
    }
    
    @Override
    public final boolean isNull()
    {
        return this == EMPTY;
    }
}
