/*
 * Checks a remote XML file for a newer app version, shows it in a dialog, downloads the APK on a
 * background thread and then offers to install it. The caller runs fetchVersionInfo first, because
 * showUpdateDialog does nothing while versionInfo is null. The download button starts
 * DownloadThread, which runs downloadFile. Progress and results come back through
 * sendHandlerMessage to the handler, which updates the progress bar and buttons. totalSize and
 * downloadedSize are shared between the download thread and the handler, and apkPath is shared
 * with showInstallDialog.
 */
package com.dalrolix.water.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrolix.water.config.ServerHost;
import com.dalrolix.water.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 检测版本更新
 * 
 */
public class ApkUpdate {
	// 版本信息
	private VersionInfo versionInfo;
	// 本地APK存放路径
	private static String apkPath = "";
	// 升级版本文件URL
	private static String updateUrl = "";
	// Dialog
	private Dialog dialog;
	// 提示信息文本框
	private TextView messageView;
	// 下载按钮
	private Button downloadButton;
	// 取消按钮
	private Button cancelButton;
	// 下载进度条
	private ProgressBar progressBar;
	// 下载文件总大小
	private int totalSize;
	// 已下载大小
	private int downloadedSize;
	// 上下文
	private Context context;
	// 下载对象
	private DownloadThread downloadThread;

	public ApkUpdate(Context context) {
		this.context = context;
		// updateUrl is static, so each new instance overwrites the address for all instances; the
		// fixed address is passed through ServerHost.url before use.
		this.updateUrl = ServerHost.url("http://203.0.113.10:9200/update/water_update.xml");

	}

	/**
	 * <h3>Function</h3> 获取版本更新信息
	 */
	public VersionInfo fetchVersionInfo() {
		// Blocks until the network read and parse finish, and keeps the result in the field that
		// showUpdateDialog and startDownload read.
		versionInfo = loadVersionInfo(updateUrl);

		return versionInfo;
	}

	/**
	 * <h3>Function</h3> 加载更新信息
	 */
	private VersionInfo loadVersionInfo(String url) {
		VersionInfo versionInfo = null;

		// Any failure to open or parse the stream ends here and yields null, which makes
		// showUpdateDialog a no-op.
		try {
			// http连接
			URL mUrl = new URL(url);
			InputStream inputStream = mUrl.openStream();

			versionInfo = parseVersionInfo(inputStream);
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return versionInfo;
	}

	/**
	 * <h3>Function</h3> 解析升级文件
	 */
	public static VersionInfo parseVersionInfo(InputStream is) {
		XmlPullParser parser = Xml.newPullParser();

		VersionInfo versionInfo = null;

		try {
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT: // 文档开始事件,可以进行xml头标准的初始化处理
					// The object is created at document start, so a document with none of the
					// expected tags still yields a VersionInfo whose fields are all null.
					versionInfo = new VersionInfo();
					break;

				case XmlPullParser.START_TAG: // 开始元素事件
					String name = parser.getName();

					// Tags are matched case-insensitively at any depth, and a repeated tag
					// overwrites the earlier value; for example,
					// <update><version>2.1</version></update> gives version "2.1" with message and
					// url left null.
					if (null != versionInfo) {
						if ("version".equalsIgnoreCase(name)) {
							// nextText consumes the element's text and leaves the parser on its
							// END_TAG, so the next() call below moves past this element.
							versionInfo.setVersion(parser.nextText());
						} else if ("message".equalsIgnoreCase(name)) {
							versionInfo.setMessage(parser.nextText());
						} else if ("url".equalsIgnoreCase(name)) {
							versionInfo.setUrl(parser.nextText());
						}
					}
					break;

				case XmlPullParser.END_TAG: // 结束元素事件
					break;
				}

				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			// On a parse or read error the partly filled object built so far is returned, not
			// null.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return versionInfo;
	}

	/**
	 * <h3>Function</h3> 显示更新对话框
	 */
	public void showUpdateDialog() {
		if (null == versionInfo) {
			return;
		}

		dialog = new Dialog(context);
		dialog.setContentView(R.layout.download_dialog);
		dialog.setTitle("发现新版本");

		// 下载按钮初始化
		downloadButton = (Button) dialog.findViewById(R.id.btn_download);
		downloadButton.setOnClickListener(downloadClickListener);

		// 取消按钮初始化
		cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(cancelClickListener);

		messageView = (TextView) dialog.findViewById(R.id.txt_message);

		String message = TextUtils.isEmpty(versionInfo.getMessage()) ? ""
		        : versionInfo.getMessage();
         
		// Lines of the change log are joined by "@=" in the message; for example, "Fix A@=Fix B"
		// becomes "Fix A \nFix B", with no newline after the last piece, and an empty message
		// gives an empty string.
		String [] msg_Strings = message.split( "@=");
		String mstring="";
		for (int i = 0; i < msg_Strings.length; i++) {
			String str = msg_Strings[i];
               if(i==msg_Strings.length-1)
               {
            	   mstring= mstring+str; 
               }else
               mstring = mstring + str+" "+ "\n";
            
        
		}
		messageView.setText("新版本:" + versionInfo.getVersion() + "\n"+"更新内容"+"\n" + mstring);

		// 下载进度条初始化
		progressBar = (ProgressBar) dialog.findViewById(R.id.pb_down);

		dialog.show();
	}

	// 下载按钮点击事件
	private android.view.View.OnClickListener downloadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// 检查SD卡是否可用
			if (!AppVersionHelper.isSdCardAvailable()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("没有SDK");
				builder.setMessage("下载失败");
				builder.setPositiveButton("确定",
				        new DialogInterface.OnClickListener() {

					        @Override
					        public void onClick(DialogInterface dialogInterface,
					                int i) {
					        	
					        }
				        });
				builder.show();
			} else {
				// 设置下载按钮不可用
				downloadButton.setEnabled(false);

				startDownload();
			}
		}
	};

	// 取消按钮点击事件
	private android.view.View.OnClickListener cancelClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			dialog.dismiss();

			// 终止下载动作
			if (downloadedSize > 0) {
				downloadThread.interrupt();
			}
		}
	};

	/**
	 * <h3>Function</h3> 开始下载APK更新文件
	 */
	private void startDownload() {
		String downUrl = versionInfo.getUrl();
		// The local name is the part after the last "/"; for example, ".../files/water.apk" gives
		// "water.apk", and a URL with no "/" is used whole, because lastIndexOf returns -1.
		String fileName = downUrl.substring(
		        downUrl.lastIndexOf("/") + 1,
		        downUrl.length());

		apkPath = Environment.getExternalStorageDirectory().getPath()
		        + "/hzz/" + fileName;

		downloadThread = new DownloadThread();
		downloadThread.start();
	}

	private class DownloadThread extends Thread {
		@Override
		public void run() {
			int result = downloadFile(versionInfo.getUrl(), apkPath);

			// A result of 0 means the download stopped short; downloadFile has already sent the
			// cancel message for it, so nothing is sent here.
			if (result == 1) {
				sendHandlerMessage(10015);
			} else if (result == -1) {
				sendHandlerMessage(10014);
			}
		}
	}

	/**
	 * <h3>Function</h3> 文件下载
	 */
	public int downloadFile(String downloadUrl, String saveFile) {
		if (downloadUrl.equals("") || saveFile.equals("")) {
			return -1;
		}

		try {
			// 构造URL并打开连接
			URL url = new URL(downloadUrl);
			URLConnection conn = url.openConnection();
			conn.connect();

			// 输入流
			InputStream in = conn.getInputStream();

			// 获取文件总大小
			totalSize = conn.getContentLength();

			// getContentLength gives -1 when the server sends no length, and a full download can't
			// be checked without a length, so that case fails here.
			if (totalSize <= 0) {
				return -1;
			}

			// 输入流为空
			if (in == null) {
				return -1;
			}

			// 创建文件到本地
			File file = new File(saveFile);

			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}

			if (!file.exists()) {
				file.createNewFile();
			}

			// 输出流
			OutputStream out = new FileOutputStream(saveFile);

			// 字节传输
			byte[] buffer = new byte[1024];
			int count = 0;
			downloadedSize = 0;

			// 下载初始化
			sendHandlerMessage(10017);

			// Each read moves up to 1024 bytes and posts one progress message; for example, a
			// 3000-byte file read as 1024, 1024 and 952 bytes posts three updates and ends with
			// downloadedSize 3000, which equals totalSize.
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				downloadedSize += count;

				// 通知更新下载进度
				sendHandlerMessage(10016);

				// 终止下载
				if (downloadThread.isInterrupted()) {
					break;
				}
			}

			if (downloadedSize == totalSize) {
				in.close();
				out.flush();
				out.close();

				return 1;
			} else {
				// 下载中止,发送通知
				sendHandlerMessage(10018);

				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

	/**
	 * <h3>Function</h3> 发送消息通知信息
	 */
	private void sendHandlerMessage(int what) {
		if (null == handler) {
			return;
		}

		// The Handler was created on the thread that built this object, so these messages carry
		// work from the download thread back to that thread.
		Message message = new Message();
		message.what = what;
		handler.sendMessage(message);
	}

	/**
	 * <h3>Function</h3> Handler对象
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);

			switch (message.what) {
			case 10017:// 下载初始化
				progressBar.setVisibility(View.VISIBLE);
				// The bar's maximum is the byte total, so each progress value set below is a raw
				// byte count.
				progressBar.setMax(totalSize);
				break;

			case 10016:// 更新下载进度
				progressBar.setProgress(downloadedSize);
				break;

			case 10015:// 下载完毕
				downloadButton.setEnabled(true);
				// Dismissing the download dialog before the install prompt appears keeps the two
				// dialogs from showing at the same time.
				if (dialog.isShowing() && dialog != null) {
					dialog.dismiss();
				}

				showInstallDialog();
				break;

			case 10014:// 下载失败
				// 下载按钮可用
				downloadButton.setEnabled(true);
				Toast.makeText(context, "下载失败,请检查网络连接.",
				        Toast.LENGTH_LONG).show();
				break;

			case 10018:// 取消下载任务
				Toast.makeText(context, "下载已取消",
				        Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * <h3>Function</h3> 弹出安装对话框
	 */
	public void showInstallDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("下载完成");
		builder.setMessage("新版本已下载完成,是否立即升级?");
		builder.setPositiveButton(R.string.ok,
		        new DialogInterface.OnClickListener() {
			        public void onClick(
			                DialogInterface dialog,
			                int whichButton) {
				        if (apkPath.equals("")) {
					        return;
				        }

				        // 隐藏下载对话框
				        ApkUpdate.this.dialog.dismiss();

				        Intent intent = new Intent(
				                Intent.ACTION_VIEW);
				        // FLAG_ACTIVITY_NEW_TASK lets the installer start even when the stored
				        // context is not an Activity.
				        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        // The installer is given the file that startDownload saved to, with the
				        // APK MIME type.
				        intent.setDataAndType(
				                Uri.fromFile(new File(apkPath)),
				                "application/vnd.android.package-archive");

				        context.startActivity(intent);
			        }
		        });
		builder.setNegativeButton(R.string.cancel,
		        new DialogInterface.OnClickListener() {
			        public void onClick(
			                DialogInterface dialog,
			                int whichButton) {
				        // Declining also closes the download dialog, so no dialog stays open after
				        // the prompt.
				        ApkUpdate.this.dialog.dismiss();
			        }
		        });
		builder.show();
	}
}
