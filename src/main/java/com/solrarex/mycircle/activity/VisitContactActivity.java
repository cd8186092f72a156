package com.solrarex.mycircle.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.solrarex.mycircle.entity.ContactBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VisitContactActivity extends YouMengBaseActivity implements View.OnClickListener {

	private Button btn_ok;
	private Button btn_back;
	private SelectContactAdapter adapter;
	private ProgressDialog pd;
	private TextView noResult;
	/**
	 * Replaced as a whole by the loader thread; the handler then gives this same list to the
	 * adapter.
	 */
	private List<ContactBean> contactBeanList = new ArrayList<ContactBean>();
	/**
	 * Contacts passed in by the caller; they fill the list until loading ends, and getAllContacts
	 * marks loaded contacts with a matching number as selected.
	 */
	private List<ContactBean> defaultSelectList = new ArrayList<ContactBean>();
	/**
	 * Numbers already added during one getAllContacts run, so each number appears once across both
	 * sources.
	 */
	private Map<String, Boolean> phoneMap;
	/**
	 * Beans the user has selected; rebuilt after loading, updated on each tap and returned by the
	 * OK button.
	 */
	private ArrayList<ContactBean> selectlist = new ArrayList<ContactBean>();
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				adapter.contactBeanList = contactBeanList;
				// Rebuilt from the loaded list because the loaded beans are new objects, not the
				// passed-in ones that were shown before loading.
				selectlist.clear();
				for (int ii = 0; ii < contactBeanList.size(); ii++) {
					if (contactBeanList.get(ii).isSelected())
						selectlist.add(contactBeanList.get(ii));
				}
				adapter.notifyDataSetChanged();
				pd.dismiss();
				if (contactBeanList.size() == 0)
					noResult.setVisibility(View.VISIBLE);
				break;
			}
		};
	};

	private ListView lv_selectcircle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.visit_contact_activity);
		lv_selectcircle = (ListView) findViewById(R.id.lv_selectcircle_circle);
		btn_ok = (Button) findViewById(R.id.btn_selectcircle_publish);
		btn_back = (Button) findViewById(R.id.btn_selectcircle_back);
		btn_ok.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		noResult = (TextView) findViewById(R.id.contact_no_result);

		// Both extras are optional; otherSelectList is appended to selectList, so every passed-in
		// contact is both shown first and treated as preselected.
		ArrayList<ContactBean> tempBeanList = this.getIntent().getParcelableArrayListExtra("selectList");
		if (tempBeanList != null) {
			defaultSelectList = tempBeanList;
		}
		ArrayList<ContactBean> tempOtherList = this.getIntent().getParcelableArrayListExtra("otherSelectList");
		if (tempOtherList != null && tempOtherList.size() > 0) {
			if (defaultSelectList == null)
				defaultSelectList = new ArrayList<ContactBean>();
			for (int jj = 0; jj < tempOtherList.size(); jj++)
				defaultSelectList.add(tempOtherList.get(jj));

		}

		// Until loading ends the adapter shows the passed-in beans themselves, so a tap before
		// then toggles those beans.
		adapter = new SelectContactAdapter(defaultSelectList, this);
		lv_selectcircle.setAdapter(adapter);
		lv_selectcircle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ContactBean contactBean = adapter.contactBeanList.get(position);
				// The bean itself is toggled, so getView redraws the checkbox from the same flag
				// that decides the selectlist update below.
				contactBean.setSelected(!contactBean.isSelected());
				adapter.notifyDataSetChanged();
				if (contactBean.isSelected()) {
					selectlist.add(contactBean);
				} else {
					// List.remove(Object) drops the first element equal to this bean.
					selectlist.remove(contactBean);
				}

			}
		});
		pd = new ProgressDialog(this);
		pd.setMessage("加载中...");
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.show();
		// Contacts are read off the main thread; the handler reads the result field only after
		// message 0 arrives.
		new Thread() {
		
			public void run() {
				 contactBeanList =  getAllContacts();
				 if (contactBeanList != null) {
						Message msg = new Message();
						msg.what = 0;
						handler.sendMessage(msg);
					}
			}
		}.start();
	}

	private ArrayList<ContactBean> getAllContacts() {

		ArrayList<ContactBean> arrayList = new ArrayList<ContactBean>();
		ContactBean samContact;
		phoneMap = new HashMap<String, Boolean>();
		String contactId;
		String disPlayName;
		String phoneNumber;

		ContentResolver resolver = getContentResolver();

		// 取得联系人表
		Cursor cur = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, "display_name COLLATE LOCALIZED ASC");

		// 遍历表内数据
		if (cur.moveToFirst()) {
			do {
				samContact = new ContactBean();
				samContact.setSelected(false);

				// 取得ID与姓名字段索引
				int idColumn = cur.getColumnIndex(ContactsContract.Contacts._ID);
				int displayNameColumn = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

				// 取得ID与姓名字段内容
				contactId = cur.getString(idColumn);
				disPlayName = cur.getString(displayNameColumn);
				samContact.setContactName(disPlayName);

				// 以ID查询手机数据
				int phoneCount = cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

				// HAS_PHONE_NUMBER is read as an int; contacts without a number are skipped
				// without a phone query.
				if (phoneCount >= 1) {
					Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
					if (phones != null) {
						if (phones.moveToFirst()) {
							phoneLoop:
							do {
								// 取得手机号码字段
								phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								Boolean hasAddPhoneNumber = false;
								phoneNumber = phoneNumber.trim();
								phoneNumber = phoneNumber.replaceAll(" ", "");
								// 取得手机号码类别
								int phoneType = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

								// Only mobile-type rows are used; other types move on to the next
								// row. The first mobile row ends the scan through break phoneLoop
								// whether or not it was added, so a contact whose first mobile
								// number was already taken is left out even if it has another
								// mobile number.
								switch (phoneType) {
								// 手机，只取第一个
								case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
									hasAddPhoneNumber = phoneMap.get(phoneNumber);
									if (hasAddPhoneNumber == null || !hasAddPhoneNumber) {
										samContact.setContactPhoneNumber(phoneNumber);
										if (defaultSelectList != null) {
											int count = defaultSelectList.size();
											for (int kk = 0; kk < count; kk++) {
												// Selection is matched on phone number alone,
												// comparing the passed-in bean's stored number with
												// the cleaned loaded number.
												if (defaultSelectList.get(kk).getContactPhoneNumber().equals(samContact.getContactPhoneNumber())) {
													samContact.setSelected(true);
													break;
												}
											}
										}
										// Each contact is added at most once, with its first
										// mobile number.
										arrayList.add(samContact);
										phoneMap.put(phoneNumber, true);
									}
									break phoneLoop;
								}
								// 换下一行
							} while (phones.moveToNext());
						}
						if (phones != null)
							phones.close();
					}
				}

			} while (cur.moveToNext());

		}
		if (cur != null)
			cur.close();

		// Rows are read from the "name" and "number" columns; numbers already seen in the contacts
		// pass are skipped.
		Uri uri = Uri.parse("content://icc/adn");
		Cursor cur2 = resolver.query(uri, null, null, null, "display_name COLLATE LOCALIZED ASC");
		if (cur2 != null) {
			if (cur2.moveToFirst()) {
				do {
					try {
						samContact = new ContactBean();
						samContact.setSelected(false);
						// 取得姓名与号码字段内容
						int columnName1 = cur2.getColumnIndex("name");
						int columnNumber1 = cur2.getColumnIndex("number");
						phoneNumber = cur2.getString(columnNumber1);
						phoneNumber = phoneNumber.trim();
						phoneNumber = phoneNumber.replaceAll(" ", "");
						samContact.setContactName(cur2.getString(columnName1));
						if (samContact.getContactName() == null) {
							// In a do-while, continue jumps to the moveToNext condition, so a row
							// without a name is skipped, not retried.
							continue;
						}
						samContact.setContactPhoneNumber(phoneNumber);
						if (samContact.getContactPhoneNumber() == null) {
							continue;
						}
						Boolean hasAdd = false;
						hasAdd = phoneMap.get(samContact.getContactPhoneNumber());
						if (hasAdd == null || !hasAdd) {
							if (defaultSelectList != null) {
								int count = defaultSelectList.size();
								for (int kk = 0; kk < count; kk++) {
									if (defaultSelectList.get(kk).getContactPhoneNumber().equals(samContact.getContactPhoneNumber())) {
										samContact.setSelected(true);
										break;
									}
								}
							}
							arrayList.add(samContact);
							phoneMap.put(samContact.getContactPhoneNumber(), true);
						}
					} catch (Exception ex) {
						// A failing row is only logged, so the remaining rows still load.
						ex.printStackTrace();
					}

				} while (cur2.moveToNext());
			}
			if (cur2 != null)
				cur2.close();
		}

		return arrayList;
	}

	@Override
	public void onClick(View v) {
		// Finishing without setResult gives the caller RESULT_CANCELED.
		if (v == btn_back)
			finish();
		else if (v == btn_ok) {
			Intent intent = new Intent();
			// After loading, selectlist holds only loaded beans, so a passed-in contact whose
			// number was not found is not returned.
			intent.putParcelableArrayListExtra("selectList", selectlist);
			setResult(Activity.RESULT_OK, intent);
			finish();

		}

	}

	/**
	 * Draws contactBeanList as rows of name, number and checkbox; the list field is public so the
	 * handler can swap it in.
	 */
	private class SelectContactAdapter extends BaseAdapter {

		public List<ContactBean> contactBeanList;
		VisitContactActivity visitContactActivity;

		public SelectContactAdapter(List<ContactBean> contactBeanList, VisitContactActivity visitContactActivity) {
			this.contactBeanList = contactBeanList;
			this.visitContactActivity = visitContactActivity;
		}

		@Override
		public int getCount() {
			return contactBeanList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their ContactHolder in the view tag, so findViewById runs only
			// when a row is inflated.
			ContactHolder holder = null;
			if (convertView == null) {
				holder = new ContactHolder();
				convertView = LayoutInflater.from(visitContactActivity).inflate(R.layout.select_contact_item, null);
				holder.contactName = (TextView) convertView.findViewById(R.id.tv_select_name);
				holder.contactPhoneNumber = (TextView) convertView.findViewById(R.id.tv_select_phone_number);
				holder.cb_select = (CheckBox) convertView.findViewById(R.id.cb_selectcircle);
				convertView.setTag(holder);
			} else
				holder = (ContactHolder) convertView.getTag();

			ContactBean contactBean = contactBeanList.get(position);
			holder.contactName.setText(contactBean.getContactName());
			holder.contactPhoneNumber.setText(contactBean.getContactPhoneNumber());
			// Set on every bind because a recycled row still shows the previous bean's check
			// state.
			holder.cb_select.setChecked(contactBean.isSelected());

			return convertView;
		}

		private class ContactHolder {
			TextView contactName;
			TextView contactPhoneNumber;
			CheckBox cb_select;
		}

	}

}
