/*
 * Runs one backup operation chosen by the caller through the SELECTED_OPERATION extra, then
 * finishes with a result and a broadcast. onCreate first starts a permission screen for external
 * storage write access. onActivityResult then branches to a dump, a dump shared by email, or a
 * restore that goes through a folder picker and an optional confirmation dialog. Each long step is
 * posted one second after a progress-dialog message on the main thread, and the hRefresh handler
 * hides the dialog when the work ends. selectedBackupPath carries the chosen or generated file
 * path between these steps.
 */
package com.VelleLin.Shopper.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.ProductCatalogDal;
import com.VelleLin.Shopper.dal.ShopDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.store.base.DataBaseHelper;
import com.ValsaRel.common.commonUtils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BackupHelperMockActivity extends Activity {
	/**
	 * Operation requested by the caller; it stays null when the extra is missing, which makes
	 * onCreate cancel at once.
	 */
	private String selectedOperation = null;
    /**
     * The dialog currently shown, or null; showProgressDialog replaces it and hideProgressDialog
     * clears it.
     */
    private ProgressDialog progressDialog = null;
    
    /**
     * Request codes for the two child screens, matched in onActivityResult; every code here has a
     * distinct value so none can be mistaken for another.
     */
    private final static int ACCESS_STORAGE_CODE = 71612;
    /**
     * Message codes handled by hRefresh to show or hide the progress dialog.
     */
    private static final int HIDE_PROGRESS_DIALOG = 71613;
    private static final int SHOW_PROGRESS_DIALOG_DUMPING_DB = 71614;
    private static final int SHOW_PROGRESS_DIALOG_RESTORING_DB = 71615;
    private static final int PICK_FOLDER_REQUEST = 71616;
    
    /**
     * Only the last path segment is used: getDatabasePath resolves that name inside the app's own
     * database directory, so the directory part has no effect on which file is copied or
     * overwritten.
     */
    private final static String MAIN_DATABASE_LOCATION = "data/data/com.VelleLin.Shopper.light/databases/ShopperDB";
    
    /**
     * Values a caller puts in the SELECTED_OPERATION extra to choose the work done once storage
     * permission is granted.
     */
    public final static String OPERATION_BACKUP = "operation_backup";
    public final static String OPERATION_RESTORE = "operation_restore";
    public final static String OPERATION_BACKUP_AND_EMAIL = "operation_backup_and_email";
    public final static String SELECTED_OPERATION = "selected_operation";
    
    /**
     * Broadcast actions sent after finish(); the completed action follows each RESULT_OK and the
     * other follows each RESULT_CANCELED.
     */
    public final static String ON_BACKUP_OPERATION_COMPLETED = "com.VelleLin.Shopper.ui.ON_BACKUP_OPERATION_COMPLETED";
    public final static String ON_BACKUP_OPERATION_NOT_COMPLETED = "com.VelleLin.Shopper.ui.ON_BACKUP_OPERATION_NOT_COMPLETED";
    
    /**
     * Backup file for the current run: the file picked for a restore, or the dump target set
     * inside dumpDatabaseToSD so the success toast can show it.
     */
    private String selectedBackupPath;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.contact_support_mock_activity);

        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            if(extras.containsKey(SELECTED_OPERATION)) {
            	selectedOperation = extras.getString(SELECTED_OPERATION);
            } else {
            	selectedOperation = null;
            }
        }
        
        if(selectedOperation == null) {
        	sendNegativeResponse();
        	return;
        }
        
        Intent launchIntent = new Intent();
        launchIntent.setClass(this, PermissionRequestMockActivity.class);
        Bundle launchExtras = new Bundle();
        launchExtras.putString("permission_to_request", android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launchIntent.putExtras(launchExtras);
        if (savedInstanceState == null) {
            this.startActivityForResult(launchIntent, ACCESS_STORAGE_CODE);
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
    public void onBackPressed() {
		sendNegativeResponse();
    }
	
	/**
	 * finish() only schedules the close, so the broadcast below is still sent; the result Intent
	 * carries an empty Bundle, so callers receive only the result code.
	 */
	private void sendPositiveResponse() {
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
		
		sendBroadcast(new Intent(ON_BACKUP_OPERATION_COMPLETED));
	}
	
	/**
	 * Mirror of sendPositiveResponse, with RESULT_CANCELED and the not-completed broadcast.
	 */
	private void sendNegativeResponse() {
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(RESULT_CANCELED, intent);
		finish();
		
		sendBroadcast(new Intent(ON_BACKUP_OPERATION_NOT_COMPLETED));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(ACCESS_STORAGE_CODE == requestCode) {
			if(resultCode == RESULT_OK) {
				if(selectedOperation == null) {
					sendNegativeResponse();
					return;
				}
				
				if(selectedOperation.equals(OPERATION_BACKUP)) {
					createDatabaseDump();
				} else if(selectedOperation.equals(OPERATION_RESTORE)) {
					showBackupSelectionScreen();
				} else if(selectedOperation.equals(OPERATION_BACKUP_AND_EMAIL)) {
					emailDatabaseDump();
				}
			} else {
				sendNegativeResponse();
			}
		} else if(PICK_FOLDER_REQUEST == requestCode) {
			if(resultCode == RESULT_OK) {
				// When DB2Dal reports items for update, the user must confirm first; otherwise the
				// restore starts right away.
				if(DB2Dal.hasItemsForUpdate()) {
					selectedBackupPath = data.getStringExtra("filePath");
					showTransactionWarning();
				} else {
					selectedBackupPath = data.getStringExtra("filePath");
					// The show message is queued before the delayed restore, so the dialog is
					// handled first; doRestore then runs one second later on this main-thread
					// Handler and blocks it during the copy.
					hRefresh.sendEmptyMessage(SHOW_PROGRESS_DIALOG_RESTORING_DB);
					new Handler().postDelayed(new Runnable() {
				    	public void run() {
				    		doRestore();
				    	}
				    }, 1000);
				}
			} else {
				sendNegativeResponse();
			}
		} else {
			sendNegativeResponse();
		}
	}
	
	/**
	 * Queues the progress dialog, then runs the dump on the main thread one second later, the same
	 * pattern the restore uses.
	 */
	private void createDatabaseDump() {
		hRefresh.sendEmptyMessage(SHOW_PROGRESS_DIALOG_DUMPING_DB);
    	new Handler().postDelayed(new Runnable() {
	    	public void run() {
	    		dumpDatabaseToSD();
	    	}
	    }, 1000);
	}
	
	/**
	 * Like createDatabaseDump, except the delayed step also hands the finished file to an email
	 * app.
	 */
	private void emailDatabaseDump() {
		hRefresh.sendEmptyMessage(SHOW_PROGRESS_DIALOG_DUMPING_DB);
    	new Handler().postDelayed(new Runnable() {
	    	public void run() {
	    		dumpAndEmailDatabase();
	    	}
	    }, 1000);
	}
	
	/**
	 * Appends ShopperBackup to the app-specific external files directory and creates that folder
	 * when it is missing. mkdir creates only this last level, and its result is not checked.
	 * Returns null when the external directory is unavailable.
	 */
	private String getBackupDirectory() {
		File externalFilesDir = getExternalFilesDir(null);
		String currentBackupPath = externalFilesDir != null ? externalFilesDir.getPath() : null;
		if(currentBackupPath != null) {
			currentBackupPath += "/ShopperBackup/";
			File backupLocalDir = new File(currentBackupPath);
			if(!backupLocalDir.exists() || !backupLocalDir.isDirectory()) {
				backupLocalDir.mkdir();
			}
		}
		return currentBackupPath;
	}
	
	/**
	 * Names each dump after the local time in the yyyy-MM-dd_HH-mm-ss_ pattern followed by
	 * shopper_dump.db, so files sort by creation time. Two dumps in the same second get the same
	 * name, and the later one overwrites the earlier.
	 */
	private String generateBackupPath() {
		Date date = Calendar.getInstance().getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss_");
		String dateFormatted = sdf.format(date);
		return getBackupDirectory() + dateFormatted + "shopper_dump.db";
	}
	
	/**
	 * Dump-only flow: copies the database to a new timestamped file and reports the copy's outcome
	 * as the activity result.
	 */
	private void dumpDatabaseToSD() {
		String currentBackupPath = generateBackupPath();
		
		boolean result = dumpDatabaseToSD(currentBackupPath);
		if(result) {
			sendPositiveResponse();
		} else {
			sendNegativeResponse();
		}
	}
	
	/**
	 * The email step runs only after a successful copy, and a failure at either step gives a
	 * negative response. A positive response finishes this activity right after the chooser is
	 * started.
	 */
	private void dumpAndEmailDatabase() {
		String currentBackupPath = generateBackupPath();
		boolean dumpResult = dumpDatabaseToSD(currentBackupPath);
		if (dumpResult) {
			boolean emailResult = emailDatabaseDump(currentBackupPath);
			if (emailResult) {
				sendPositiveResponse();
			} else {
				sendNegativeResponse();
			}
		} else {
			sendNegativeResponse();
		}
	}
	
	/**
	 * Returns false only when the dump file is missing or unreadable; true means the chooser was
	 * started, not that any mail was sent. The content URI comes from FileProvider under the
	 * package name plus .provider, which must match a provider declared for the app. The
	 * read-grant flag lets the chosen app open the file.
	 */
	private boolean emailDatabaseDump(String filePath) {
		File file = new File(filePath);
	    if (!file.exists() || !file.canRead()) {
	        return false;
	    }
	    Uri uri = FileProvider.getUriForFile(this, "com.VelleLin.Shopper.light" + ".provider", file);
	    Intent intent = new Intent(Intent.ACTION_SEND);
	    intent.setType("vnd.android.cursor.dir/email");
	    String to[] = {"support@shopper.example"};
	    intent.putExtra(Intent.EXTRA_EMAIL, to);
	    intent.putExtra(Intent.EXTRA_SUBJECT, "Shopper Database Dump");
	    intent.putExtra(Intent.EXTRA_TEXT, "This is my Shopper database dump");
	    intent.putExtra(Intent.EXTRA_STREAM, uri);
	    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    startActivity(Intent.createChooser(intent, "Pick an Email provider"));
	    return true;
	}
	
	private boolean dumpDatabaseToSD(String targetPath) {
        // Copies the live database file byte by byte to targetPath. Toasts and the hide message go
        // through runOnUiThread. The method returns true only when the whole copy and flush
        // succeed, and errors while closing the streams are ignored.
        File currentDBPath = getDatabasePath(new File(MAIN_DATABASE_LOCATION).getName());

        FileInputStream src = null;
        FileOutputStream dest = null;
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(), "Creating dump, please wait for confirmation", Toast.LENGTH_LONG).show();
                }
            });

            // The success toast below reads the path from this field.
            selectedBackupPath = targetPath;

            src = new FileInputStream(currentDBPath);
            dest = new FileOutputStream(selectedBackupPath);
            int data2;
            while ((data2 = src.read()) != -1) {
                dest.write(data2);
            }
            dest.flush();
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(), "DB dump OK:" + selectedBackupPath, Toast.LENGTH_LONG).show();
                    hRefresh.sendEmptyMessage(HIDE_PROGRESS_DIALOG);
                }
            });
        } catch (Exception e2) {
            e2.printStackTrace();
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(), "DB dump ERROR", Toast.LENGTH_LONG).show();
                    hRefresh.sendEmptyMessage(HIDE_PROGRESS_DIALOG);
                }
            });
            // The finally block still closes both streams before false is returned.
            return false;
        } finally {
            try {
                if (dest != null) {
                    dest.close();
                }
                if (src != null) {
                    src.close();
                }
            } catch (IOException e) {
            }
        }
        return true;
    }
	
	/**
	 * Skipped while the activity is finishing, so no dialog is opened on a closing activity. The
	 * user cannot dismiss the dialog; only hideProgressDialog removes it.
	 */
	private void showProgressDialog(String text) {
		if(!this.isFinishing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(text);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
	}
	
	/**
	 * When no dialog is showing, this only clears the field.
	 */
	private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog.hide();
        }
        progressDialog = null;
	}
	
	/**
	 * Created during construction on the main thread, so every message is handled there, including
	 * those sent from runOnUiThread blocks and the delayed runnables; unknown codes are ignored.
	 */
	Handler hRefresh = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case HIDE_PROGRESS_DIALOG:
                    hideProgressDialog();
                    break;
                case SHOW_PROGRESS_DIALOG_DUMPING_DB:
                    showProgressDialog(getResources().getString(R.string.messageDumpingDbPleaseWait));
                    break;
                case SHOW_PROGRESS_DIALOG_RESTORING_DB:
                    showProgressDialog(getResources().getString(R.string.messageRestoringDbPleaseWait));
                    break;
            }
        }
    };
	
	/**
	 * Opens FolderLayout in the backup directory; the picked file returns in onActivityResult
	 * under PICK_FOLDER_REQUEST. A failure to start the picker is only logged.
	 */
	private void showBackupSelectionScreen() {
		try {
            Intent intent = new Intent();
            intent.setClass(this, FolderLayout.class);
            Bundle extras = new Bundle();
            extras.putString("filePath", getBackupDirectory());
            intent.putExtras(extras);
            startActivityForResult(intent, PICK_FOLDER_REQUEST);
        } catch (Exception ex) {
            Logger.log("DebugSettingsScreen.loadFileList Exception" + ex.getMessage(), 1);
        }
    }
	
	/**
	 * Confirmation shown before a restore when DB2Dal has items for update. No cancels the whole
	 * operation; Yes runs the same queued progress dialog and delayed doRestore as the path with
	 * no pending items.
	 */
	private void showTransactionWarning() {
        final Dialog dialog = new Dialog(BackupHelperMockActivity.this, R.style.full_screen_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.custom_alert_dialog);

        TextView myMsg = (TextView)dialog.findViewById(R.id.alert_dialog_text);
        TextView myTitle = (TextView)dialog.findViewById(R.id.alert_dialog_title);
        myMsg.setText(getResources().getString(R.string.messageConfirmationTransactionMessage));
        myTitle.setText(getResources().getString(R.string.messageConfirmationTransactionTitle));

        Button no = (Button)dialog.findViewById(R.id.left_button);
        Button yes = (Button)dialog.findViewById(R.id.right_button);

        no.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_popup_green));
        no.setText(getResources().getString(R.string.stringNo));
        yes.setText(getResources().getString(R.string.stringYes));
        
        no.setOnClickListener(new View.OnClickListener() {	
            public void onClick(View arg0) {
                dialog.cancel();
                sendNegativeResponse();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {	
            public void onClick(View arg0) {
            	dialog.cancel();
            	hRefresh.sendEmptyMessage(SHOW_PROGRESS_DIALOG_RESTORING_DB);
            	new Handler().postDelayed(new Runnable() {
        	    	public void run() {
        	    		doRestore();
        	    	}
        	    }, 1000);
            }
        });
        
        dialog.show();
    }
	
	private void doRestore() {
		if(selectedBackupPath == null || selectedBackupPath == "") {
			return;
		}
		
		// Set only after every step below succeeds; the finally block hides the progress dialog
		// and then uses this flag to choose the response.
		boolean restored = false;
		try
        {
            // The database is closed through DataBaseHelper before its file is overwritten, and it
            // is reopened after the copy.
            DataBaseHelper.getInstance(this).globalCloseDatabase();

            restoreDumpDatabaseFromSD(selectedBackupPath);
            ProductCatalogDal.reCacheProductCatalog();
            DataBaseHelper.getInstance(this).globalOpenDatabase();
            
            // Caches are rebuilt after reopening, so lists, recipes, transactions and stores are
            // read from the restored file.
            DB2Dal.reCacheAllLists();
            DB2Dal.reCacheAllRecipes();
            DB2Dal.reCacheAllTransactions();
            ShopDal.reCacheAllStores();
            restored = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // A failed copy skips the reopen above, so the database is reopened here.
            try {
                DataBaseHelper.getInstance(this).globalOpenDatabase();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } finally {
        	hRefresh.sendEmptyMessage(HIDE_PROGRESS_DIALOG);
        	if(restored) {
        		sendPositiveResponse();
        	} else {
        		sendNegativeResponse();
        	}
        }
	}
	
	/**
	 * Copies the chosen backup over the main database file on the calling thread. Errors are shown
	 * as a toast and passed back to doRestore as an unchecked exception.
	 */
	private void restoreDumpDatabaseFromSD(String filePath) {
		File backupPath = new File(filePath);

        FileInputStream src = null;
        FileOutputStream dest = null;
        try {
        	// These toasts are shown directly, without runOnUiThread, because doRestore already
        	// runs on the main thread.
        	Toast.makeText(getApplicationContext(), "Restoring database, please wait for confirmation", Toast.LENGTH_LONG).show();
        	
        	src = new FileInputStream(backupPath);
            // Opening the target truncates the live database file; a missing or unreadable backup
            // fails on the line above, before the database file is touched.
            dest = new FileOutputStream(getDatabasePath(new File(MAIN_DATABASE_LOCATION).getName()));
            int data2;
            while ((data2 = src.read()) != -1) {
                dest.write(data2);
            }
            dest.flush();

            Toast.makeText(getApplicationContext(), "DB restored OK", Toast.LENGTH_LONG).show();

        } catch (Exception e2) {
            e2.printStackTrace();
            Toast.makeText(getApplicationContext(), "DB restored ERROR", Toast.LENGTH_LONG).show();
            throw new RuntimeException(e2);
        } finally {
            try {
                if (dest != null) {
                    dest.close();
                }
                if (src != null) {
                    src.close();
                }
            } catch (IOException e) {
            }
        }
	}
}
