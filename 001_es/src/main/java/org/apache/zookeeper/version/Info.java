/*
 * Constants describing the ZooKeeper library build: numeric version parts, a null qualifier, a
 * revision number, and build hash and date strings.
 */
package org.apache.zookeeper.version;

public interface Info {
    public static final int MAJOR=3;
    public static final int MINOR=4;
    public static final int MICRO=10;
    public static final String QUALIFIER=null;
    public static final int REVISION=-1;
    public static final String REVISION_HASH="b0aaa7de5b28375cd34ead8c8fbf14e3ebddd30f";
    public static final String BUILD_DATE="03/23/2017 11:24 GMT";
}
