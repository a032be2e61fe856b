/*
 * Declares the permission name string for cloud-to-device messages.
 */
package air.com.lorderio.DreamlandStory;

public final class Manifest
{
    public final static class permission {

        public final static String C2D_MESSAGE = "remi.backend.test.permission.C2D_MESSAGE";
    }
}
