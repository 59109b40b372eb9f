/*
 * Pairs a UUID with its encoded size class, so equals and hashCode treat the same UUID in SHORT
 * and FULL form as different entries.
 */
package unnamed;

import java.util.UUID;

public final class ServiceUuid
{
    public enum UuidSize
    {
        SHORT(2),  // 16-bit
        MEDIUM(4), // 32-bit
        FULL(16);  // 128-bit
        
        /**
         * Byte length of the encoded UUID: 2, 4 or 16.
         */
        private final int byteSize;
        
        private UuidSize(int byteSize)
        {
            this.byteSize = byteSize;
        }
    }
    
    /**
     * Package-private so Advertisement.getServiceUuids can read it directly.
     */
    final UUID uuid;
    private final UuidSize uuidSize;
    
    public ServiceUuid(UUID uuid, UuidSize size)
    {
        this.uuid = uuid;
        this.uuidSize = size;
    }
    
    @Override
    public final boolean equals(Object object)
    {
        boolean retVal = false;
        
        if( object instanceof ServiceUuid )
        {
            ServiceUuid serviceUuid = (ServiceUuid) object;
            
            // uuid must be non-null here, or equals throws NullPointerException.
            if( this.uuid.equals(serviceUuid.uuid) )
            {
                if( this.uuidSize == serviceUuid.uuidSize )
                {
                    retVal = true;
                }
            }
        }
        
        return retVal;
    }

    @Override
    public final int hashCode()
    {
        int result = 1;
        result = 71 + (this.uuid.hashCode() * result);
        result = 71 + (this.uuidSize.hashCode() * result);
        return result;
    }
}
