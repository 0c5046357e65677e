package com.mi.blab.Services;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EService;
import com.googlecode.androidannotations.annotations.UiThread;
import com.mi.blab.AppConsts;
import com.mi.blab.BlabBus;
import com.mi.blab.BlabErrorManager;
import com.mi.blab.DAO;
import com.mi.blab.Events.BlabDaoEvent;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.dao.BlabDao;
import com.mi.blab.dao.BlabGroup;
import com.mi.blab.dao.Contact;
import com.mi.blab.dao.DaoSession;
import com.mi.blab.dao.Post;
import com.mi.blab.dao.PostDao;
import com.mi.blab.dao.Sms;
import com.mi.blab.dao.SmsDao;
import com.mi.blab.dao.Upload;
import com.solnelix.bonfire.BonfireConsts;
import com.solnelix.bonfire.BonfireLogger;
import com.solnelix.bonfire.BonfireUtil;
import com.solnelix.bonfire.ContactsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import de.greenrobot.dao.query.QueryBuilder;

import retrofit.RetrofitError;

/**
 * The syncer. Works the local queues by status, off the main thread: uploads, SMS to contacts,
 * tracking, watched posts, group leaves and the phone's contacts. Woken by its start and by the
 * writes that queue work; while uploads are left it tries again after a minute.
 */
@EService
public class UploadService extends Service {
	public static final String SMS_SENT = "com.mi.blab.SMS_SENT";
	public static final String SMS_DELIVERED = "com.mi.blab.SMS_DELIVERED";
	private boolean import_contacts = false;
	private boolean retry_scheduled = false;

	private BroadcastReceiver sms_receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			smsReport(intent.getStringExtra("msg_id"), getResultCode(), SMS_DELIVERED.equals(intent.getAction()));
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		BonfireConsts.setServiceContext(this);
		IntentFilter filter = new IntentFilter(SMS_SENT);
		filter.addAction(SMS_DELIVERED);
		registerReceiver(sms_receiver, filter);
		BlabBus.getInstance().register(this);
	}

	@Override
	public void onDestroy() {
		BlabBus.getInstance().unregister(this);
		unregisterReceiver(sms_receiver);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		import_contacts = true;
		sync();
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * A new Upload row (UploadVideoTask) wakes the syncer, and so do the updates that queue work: an
	 * upload set back to processing with no retries (History), a post or a group set to pending
	 * delete. Other updates are ignored: the syncer makes them.
	 */
	public void onEvent(BlabDaoEvent event) {
		DaoSession dao = DAO.getInstance();
		String table = event.getTable_name();
		boolean update = event.getOperation() == BlabDao.OPERATION_UPDATE;
		Upload upload = update && dao.getUploadDao().getTablename().equals(table) ? dao.getUploadDao().load((Long) event.getId()) : null;
		Post post = update && dao.getPostDao().getTablename().equals(table) ? dao.getPostDao().load((String) event.getId()) : null;
		BlabGroup group = update && dao.getBlabGroupDao().getTablename().equals(table) ? dao.getBlabGroupDao().load((String) event.getId()) : null;
		if ((event.getOperation() == BlabDao.OPERATION_INSERT && dao.getUploadDao().getTablename().equals(table))
				|| (upload != null && Integer.valueOf(BlabDao.STATUS_PROCESSING).equals(upload.get_status()) && Integer.valueOf(0).equals(upload.getRetry_count()))
				|| (post != null && Integer.valueOf(BlabDao.STATUS_PENDING_DELETE).equals(post.get_status()))
				|| (group != null && Integer.valueOf(BlabDao.STATUS_PENDING_DELETE).equals(group.get_status()))) {
			sync();
		}
	}

	@UiThread(delay = 60000)
	void syncLater() {
		retry_scheduled = false;
		sync();
	}

	@Background
	public synchronized void sync() {
		try {
			BlabInterface blab = new BlabInterface();
			if (BonfireUtil.isNetworkAvailable(this)) {
				// pending uploads: create the post, then send its files
				for (Upload upload : blab.getProcessingUploads()) {
					try {
						blab.createPost(upload, upload.getFriend(), findPendingPost(upload));
					} catch (Exception e) {
						BonfireLogger.Log(e);
					}
				}
				List<Post> posts = DAO.getInstance().getPostDao().queryBuilder()
						.where(PostDao.Properties._status.eq(BlabDao.STATUS_PROCESSING), PostDao.Properties.Upload_id.isNotNull()).list();
				for (Post post : posts) {
					Upload upload = post.getUpload();
					if (upload != null && upload.get_status() != null && upload.get_status() == BlabDao.STATUS_PENDING) {
						Integer retries = upload.getRetry_count();
						if (blab.doFileUpload(post, upload, retries == null ? 0 : retries)) {
							showSent(post.getFriend() != null ? post.getFriend().getUser_name() : null);
						}
					}
				}
				sendPendingSms(blab);
				blab.sendActivations(blab.getPendingActivations());
				// watched posts: the server marks them viewed, then they are stored as viewed
				for (Post post : DAO.getInstance().getPostDao().queryBuilder().where(PostDao.Properties._status.eq(BlabDao.STATUS_PENDING_DELETE)).list()) {
					if (blab.deletePost(post.getId(), post.getShare_token())) {
						post.set_status(BlabDao.STATUS_DELETED);
						post.save(true);
					}
				}
				for (BlabGroup group : blab.getPendingGroupDeletes()) {
					if (blab.removeMeFromGroup(group.getId())) {
						group.set_status(BlabDao.STATUS_DELETED);
						group.save(true);
					}
				}
				if (import_contacts) {
					import_contacts = false;
					importContacts(blab);
				}
			}
			if (!retry_scheduled && (blab.getProcessingUploads().size() > 0 || blab.getPendingUploadsCount() > 0)) {
				retry_scheduled = true;
				syncLater();
			}
		} catch (Exception e) {
			BonfireLogger.Log(e);
		}
	}

	/**
	 * The oldest pending post of the upload's friend not taken by another upload. createPost's own
	 * lookup by the global pending_count misses it once another clip was recorded since.
	 */
	private Post findPendingPost(Upload upload) {
		if (upload.getFriend_id() == null) {
			return null;
		}
		QueryBuilder<Post> qb = DAO.getInstance().getPostDao().queryBuilder();
		// a failed post comes back only with its own upload, when History retries it
		List<Post> posts = qb.where(PostDao.Properties.Id.like("pendingPost" + upload.getFriend_id() + "-%"),
				qb.or(qb.and(PostDao.Properties._status.eq(BlabDao.STATUS_PENDING), PostDao.Properties.Upload_id.isNull()),
						qb.and(PostDao.Properties._status.in(BlabDao.STATUS_FAILED, BlabDao.STATUS_PENDING), PostDao.Properties.Upload_id.eq(upload.getId()))))
				.orderAsc(PostDao.Properties.Created_ts).limit(1).list();
		return posts.size() > 0 ? posts.get(0) : null;
	}

	/**
	 * Texts the contacts of posts whose files are up, one post at a time.
	 */
	private void sendPendingSms(BlabInterface blab) {
		List<Sms> pending = DAO.getInstance().getSmsDao().queryBuilder().where(SmsDao.Properties._status.eq(BlabDao.STATUS_PENDING)).list();
		for (Sms first : pending) {
			// loaded by id: a resolved relation would go out with the report
			Post post = DAO.getInstance().getPostDao().load(first.getPost_id());
			if (post == null || post.get_status() == null || post.get_status() != BlabDao.STATUS_ACTIVE) {
				continue;
			}
			Sms sms;
			while ((sms = blab.getPendingSms(post.getId())) != null) {
				try {
					sendSms(sms);
					sms.set_status(BlabDao.STATUS_WAITING);
				} catch (Exception e) {
					BonfireLogger.Log(e);
					sms.set_status(BlabDao.STATUS_FAILED);
				}
				sms.save(true);
			}
		}
	}

	private void sendSms(Sms sms) {
		int code = sms.getMsg_id().hashCode();
		PendingIntent sent = PendingIntent.getBroadcast(this, code,
				new Intent(SMS_SENT).putExtra("msg_id", sms.getMsg_id()), PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent delivered = PendingIntent.getBroadcast(this, code,
				new Intent(SMS_DELIVERED).putExtra("msg_id", sms.getMsg_id()), PendingIntent.FLAG_UPDATE_CURRENT);
		SmsManager sms_manager = SmsManager.getDefault();
		if (SmsMessage.calculateLength(sms.getMessage(), false)[0] > 1) {
			// only the last part reports
			ArrayList<String> parts = sms_manager.divideMessage(sms.getMessage());
			ArrayList<PendingIntent> sent_list = new ArrayList<PendingIntent>();
			ArrayList<PendingIntent> delivered_list = new ArrayList<PendingIntent>();
			for (int i = 0; i < parts.size(); i++) {
				sent_list.add(i == parts.size() - 1 ? sent : null);
				delivered_list.add(i == parts.size() - 1 ? delivered : null);
			}
			sms_manager.sendMultipartTextMessage(sms.getTo_phone(), null, parts, sent_list, delivered_list);
		} else {
			sms_manager.sendTextMessage(sms.getTo_phone(), null, sms.getMessage(), sent, delivered);
		}
	}

	@Background
	void smsReport(String msg_id, int result, boolean delivery) {
		Sms sms = DAO.getInstance().getSmsDao().load(msg_id);
		if (sms == null) {
			return;
		}
		boolean ok = result == Activity.RESULT_OK;
		try {
			BlabInterface blab = new BlabInterface();
			if (delivery) {
				sms.setDlr_status(ok ? "delivered" : "failed");
				sms.save(true);
				blab.smsDeliveryReport(sms);
			} else {
				sms.setStatus_code(result);
				sms.setStatus(ok ? "sent" : "failed");
				sms.set_status(ok ? BlabDao.STATUS_ACTIVE : BlabDao.STATUS_FAILED);
				sms.save(true);
				blab.smsSentReport(sms);
			}
		} catch (RetrofitError e) {
			BonfireLogger.Log(e);
		}
	}

	/**
	 * Saves the phone's contacts (and their phones) as pending, then hands the pending ones to the
	 * server, which makes friends of the members among them.
	 */
	private void importContacts(BlabInterface blab) {
		Cursor cursor = ContactsHelper.getContactsPhoneCursor(this);
		if (cursor != null) {
			try {
				HashMap<String, Integer> col_map = new HashMap<String, Integer>();
				for (String column : ContactsHelper.PHONE_COLUMNS) {
					col_map.put(column, cursor.getColumnIndex(column));
				}
				while (cursor.moveToNext()) {
					Contact contact = new Contact(cursor, col_map);
					// the phone book has no SMS count: 0, else the contact lists, which compare it, drop the row
					contact.setSms_count(0);
					contact.set_status(BlabDao.STATUS_PENDING);
					contact.save(false);
				}
			} finally {
				cursor.close();
			}
		}
		List<Contact> contacts;
		while ((contacts = blab.getPendingContacts(100)).size() > 0) {
			for (Contact contact : contacts) {
				contact.getOrderedPhones();
			}
			if (!blab.suggestFriends(contacts)) {
				break;
			}
			for (Contact contact : contacts) {
				contact.set_status(BlabDao.STATUS_ACTIVE);
				contact.save(true);
			}
		}
	}

	@UiThread
	void showSent(String name) {
		if (BonfireConsts.getActivity() != null) {
			BlabErrorManager.getInstance().showError(BonfireConsts.getActivity(), AppConsts.MSG_SENT, name);
		}
	}
}
