// Stand-in for the QR scanner screen (no camera here): its one frame is the image file named by the system property capture.image.
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.solrarex.mycircle.activity.R;
import com.solrarex.mycircle.util.GetDataFromService;

import java.util.Map;

/**
 * 扫描二维码加入圈子: decodes the frame, shows what it read, and joins the circle whose id the code holds
 * (GetDataFromService.joinCircle). The text is also set as the activity result (extra "result").
 */
public class CaptureActivity extends Activity implements Handler.Callback {
	private Handler handler = new Handler(this);
	private Bitmap frame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		String path = System.getProperty("capture.image");
		frame = path == null ? null : BitmapFactory.decodeFile(path);
		((ImageView) findViewById(R.id.preview_view)).setImageBitmap(frame);
		new Thread() {
			public void run() {
				String cid = decode(frame);
				if (cid == null) {
					handler.sendEmptyMessage(R.id.decode_failed);
					return;
				}
				handler.obtainMessage(R.id.decode_succeeded, cid).sendToTarget();
				handler.obtainMessage(R.id.return_scan_result,
						new GetDataFromService(CaptureActivity.this).joinCircle(cid)).sendToTarget();
			}
		}.start();
	}

	/** The text of the code in the frame, or null when there is no frame or no code in it. */
	static String decode(Bitmap frame) {
		if (frame == null) {
			return null;
		}
		int w = frame.getWidth(), h = frame.getHeight();
		int[] pixels = new int[w * h];
		frame.getPixels(pixels, 0, w, 0, 0, w, h);
		try {
			return new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
		} catch (NotFoundException e) {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case R.id.decode_failed:
			Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
			break;
		case R.id.decode_succeeded:
			setContentView(R.layout.decode_result);
			((ImageView) findViewById(R.id.decode_result_bitmap)).setImageBitmap(frame);
			((TextView) findViewById(R.id.decode_result_str)).setText((String) msg.obj);
			setResult(RESULT_OK, new Intent().putExtra("result", (String) msg.obj));
			break;
		case R.id.return_scan_result:
			// joinCircle answers the server's msg, or null when the server could not be reached
			Map<String, String> answer = (Map<String, String>) msg.obj;
			String text = answer == null ? null : answer.get("msg");
			Toast.makeText(this, text == null ? "当前网络不可用，请检查您的网络设置" : text, Toast.LENGTH_SHORT).show();
			finish();
			break;
		}
		return true;
	}
}
