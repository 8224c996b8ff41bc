package example;

import android.os.Parcel;

import com.sohu.valsaro.models.PlayHistoryExtra;
import com.tordevel.sohutv.mzmonitor.MZUtility;
import com.valsaro.api.DownloadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A caller's part of the library under Robolectric, which stands for the Android host. It prints
 * what each call returned and asserts nothing. Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        System.out.println("MZUtility.MD5(\"abc\") = " + MZUtility.MD5("abc"));
        System.out.println("MZUtility.SHA1(\"abc\") = " + MZUtility.SHA1("abc"));
        System.out.println("MZUtility.currentUnixTimestamp() = " + MZUtility.currentUnixTimestamp());

        Parcel parcel = Parcel.obtain();
        parcel.writeLong(42L);
        parcel.writeInt(90);
        parcel.setDataPosition(0);
        PlayHistoryExtra extra = PlayHistoryExtra.CREATOR.createFromParcel(parcel);
        System.out.println("PlayHistoryExtra from parcel: vid=" + extra.getVid() + " playedTime=" + extra.getPlayedTime());

        DownloadInfo info = new DownloadInfo("http://127.0.0.1/video.mp4");
        info.setDownloadProgress(0.4567f);
        System.out.println("DownloadInfo progress = " + info.getDownloadProgress() + ", renewed: " + DownloadInfo.renew(info));
    }
}
