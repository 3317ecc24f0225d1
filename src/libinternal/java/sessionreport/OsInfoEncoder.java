/*
 * Serializes an OsInfoModel through the h5.c_2 contract. The object is cast to OsInfo, and its
 * platform, version, build version and jailbroken flag are written to the h5.d_2 encoder under
 * four descriptors. Those descriptors are built once as static fields and shared through the
 * singleton INSTANCE.
 */
package sessionreport;

import java.io.IOException;

public final class OsInfoEncoder implements h5.c_2 {
    public static final OsInfoEncoder INSTANCE = new OsInfoEncoder();
    public static final h5.b_2 platformDescriptor = h5.b_2.a("platform");
    public static final h5.b_2 versionDescriptor = h5.b_2.a("version");
    public static final h5.b_2 buildVersionDescriptor = h5.b_2.a("buildVersion");
    public static final h5.b_2 jailbrokenDescriptor = h5.b_2.a("jailbroken");

    @Override
    public final void a(Object obj, Object dataEncoder) throws IOException {
        OsInfoModel model = (OsInfoModel) obj;
        h5.d_2 e = (h5.d_2) dataEncoder;
        int platform = ((OsInfo) model).platform;
        e.d(platformDescriptor, platform);
        e.e(versionDescriptor, ((OsInfo) model).version);
        e.e(buildVersionDescriptor, ((OsInfo) model).buildVersion);
        e.a(jailbrokenDescriptor, ((OsInfo) model).jailbroken);
    }
}
