/*
 * Holds the filesystem mount permission's name as a string constant that code can reference.
 */
package com.pridanor.mirrorselfecamera;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String MOUNT_UNMOUNT_FILESYSTEMS="android.permission.MOUNT_UNMOUNT_FILESYSTEMS";
    }
}
