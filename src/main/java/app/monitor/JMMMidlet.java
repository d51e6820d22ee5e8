/*
 * Runs a MIDlet front end that builds every LCDUI screen once at construction and then swaps them
 * on the Display in response to commands. Commands from forms, the item list and the open image
 * all arrive in the two commandAction methods. Those methods switch screens, edit the
 * RecordKeyStore, or hand work to Continuation. The last-used name, code and result mode are
 * appended to the store on exit and popped off again by loadState on the next start, so init must
 * run before the forms read those fields. The parameter and date screens are turned into
 * comma-separated request strings, and loadParams parses the same 17-field layout back into the
 * parameter form. The public show, progress and loadParams methods can be called from other
 * classes, and Continuation and the canvases are each given this MIDlet.
 */
package app.monitor;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Acts as its own listener for both screen commands and item commands, so all user input is
 * dispatched by comparing Command identities.
 */
public class JMMMidlet extends MIDlet implements CommandListener, ItemCommandListener
{
	/**
	 * Obtained in startApp; every show method writes to it, so none of them may run before
	 * startApp.
	 */
	private Display display;
	
	// Saved state
	private String mSavedName = "";
	/**
	 * Name and code are restored by loadState and captured again when Open is pressed; saveState
	 * writes them back only when both are non-empty.
	 */
	private String mSavedCode = "";
	/**
	 * Index into the two-entry result mode choice; it is restored from the last store item and
	 * also passed to LocalizedStrings in init.
	 */
	private int mResultMode = 0;
	
	// State
	private RecordKeyStore mStore;
	
	// Main form
	private Form mFormMain;
	private TextField mMainTextName;
	private TextField mMainTextCode;
	/**
	 * Image item whose default command is Open, so activating it goes to the item-level
	 * commandAction.
	 */
	private ImageItem mOpenItem;

	// Account setup view
	private Form mFormAccount;
	private TextField mTextName;
	/**
	 * Masked entry that is checked together with the code by RecordKeyStore.isValidKey.
	 */
	private TextField mTextKey;
	private TextField mTextCode;

	// Result mode form
	private Form mFormChoice;
	private ChoiceGroup mChoiceResultMode;

	// Parameters view
	private Form mFormParams;
	/**
	 * Each text field and choice group below supplies one field of the request built in
	 * sendParams, and loadParams writes them back by position.
	 */
	private TextField mTextImagesPerSecond;
	private TextField mTextBufferImageProbability;
	private TextField mTextRecordImageProbability;
	private TextField mTextRecordTimeout;
	private TextField mTextImageResizeFactorPercent;
	private TextField mTextObservationAreaSize;
	private TextField mTextTrainingAreaSize;
	private ChoiceGroup mChoiceMovementModel;
	private ChoiceGroup mChoiceAlgorithmLevel;
	private ChoiceGroup mChoiceImageSize;
	private ChoiceGroup mChoiceObjectCount;
	private ChoiceGroup mChoiceObjectSlowdownFactor;
	private ChoiceGroup mChoiceOnscreenImageResolution;
	private ChoiceGroup mChoiceDrawText;
	private ChoiceGroup mChoiceSaveImagesText;
	
	// Date selection view
	private Form mFormDate;
	/**
	 * Read by sendDate, which parses the Date.toString form of its value.
	 */
	private DateField mDateField;

	// Help view
	private Form mFormHelp;

	// Main menu view
	private List mListItems;
	/**
	 * Entries stay null if loading an icon fails; the List is still created with them.
	 */
	private Image[] mItemIcons;
	private String[] mItemLabels;
	
	// Menu commands
	private Command mCommandExit;
	private Command mCommandOpen;
	private Command mCommandHelp;
	private Command mCommandSelect;
	private Command mCommandSendParams;
	private Command mCommandSendDate;
	private Command mCommandBack;
	private Command mCommandClose;
	private Command mCommandRetry;
	private Command mCommandOK;
	private Command mCommandCancel;
	private Command mCommandRegister;
	private Command mCommandResultMode;
	
	// Help screen text
	private String mHelpText;
	
	// Month names
	private static final String[] sMonthName = new String[12];

	// Session control/processing
	private Continuation mContinuation;
	/**
	 * Non-null only between startProgress and stopProgress.
	 */
	private CountdownCanvas mCountdownCanvas;
	/**
	 * Created once in init and shared with Continuation; showInfo and showResult read its title
	 * and image.
	 */
	private PreviewCanvas mPreviewCanvas;
	private AppState mState;
	
	/**
	 * Order matters: init restores the saved state that the forms use as initial values, and
	 * createCommands must run before createForms because every form attaches these Command
	 * objects. Any exception during setup ends the MIDlet through exit.
	 */
	public JMMMidlet()
	{
		try
		{
			init();
			createCommands();
			createForms();
		}
		catch (Exception e)
		{
			exit();
		}
	}
	
	private void init()
	{
		mStore = new RecordKeyStore("JMM");
		// The key is read before loadState trims the store.
		String serverPublicKey = mStore.getKey();
		int mode = loadState();
		// Constructed with the restored mode before any LocalizedStrings.get call in this class;
		// the instance itself is not kept.
		new LocalizedStrings(mode);
		mState = new AppState();
		mPreviewCanvas = new PreviewCanvas(this, mState);
		// Continuation receives the same preview canvas and AppState that the preview canvas
		// holds, plus the server key.
		mContinuation = new Continuation(this, mPreviewCanvas, mState, serverPublicKey);
		StringBuffer helpSB = new StringBuffer();
		helpSB.append(LocalizedStrings.get(0)).append('\n')
				.append(serverPublicKey).append("\n\n")
				.append(LocalizedStrings.get(162)).append('\n')
				.append(LocalizedStrings.get(163)).append("\n\n")
				.append(LocalizedStrings.get(164)).append('\n')
				.append(LocalizedStrings.get(165));
		mHelpText = helpSB.toString();
		// Entries 120 to 131 become month names 0 to 11; sendDate matches month tokens against
		// them, so name index a maps to month number a + 1.
		for (int a = 0; a < 12; a++)
		{
			sMonthName[a] = LocalizedStrings.get(120 + a);
		}
	}

	/**
	 * Close, Retry and Back share label 26 but are separate objects; commandAction compares by
	 * identity, so each still leads to its own screen: main form, result view and item list.
	 */
	private void createCommands()
	{
		mCommandExit = new Command(LocalizedStrings.get(16), Command.EXIT, 1);
		mCommandOpen = new Command(LocalizedStrings.get(17), Command.SCREEN, 1);
		mCommandRegister = new Command(LocalizedStrings.get(18), Command.SCREEN, 2);
		mCommandResultMode = new Command(LocalizedStrings.get(19), Command.SCREEN, 3);
		mCommandOK = new Command(LocalizedStrings.get(24), Command.SCREEN, 1);
		mCommandCancel = new Command(LocalizedStrings.get(25), Command.SCREEN, 2);
		mCommandSelect = new Command(LocalizedStrings.get(20), Command.SCREEN, 1);
		mCommandClose = new Command(LocalizedStrings.get(26), Command.SCREEN, 1);
		mCommandSendParams = new Command(LocalizedStrings.get(21), Command.SCREEN, 1);
		mCommandRetry = new Command(LocalizedStrings.get(26), Command.SCREEN, 1);
		mCommandSendDate = new Command(LocalizedStrings.get(22), Command.SCREEN, 1);
		mCommandBack = new Command(LocalizedStrings.get(26), Command.SCREEN, 2);
		mCommandHelp = new Command(LocalizedStrings.get(23), Command.SCREEN, 4);
	}
	
	private void createForms()
	{
		createFormMain();
		createFormAccount();
		createFormResultMode();
		createFormParams();
		createFormDate();
		createFormHelp();
		createFormList();
	}

	/**
	 * Every call sets the main form as the current screen.
	 */
	public void startApp()
	{
		display = Display.getDisplay(this);
		display.setCurrent(mFormMain);
	}

	public void pauseApp()
	{
	}

	/**
	 * Releases the session before saveState. Because exit also comes here, the state is written
	 * both on platform shutdown and on user exit.
	 */
	public void destroyApp(boolean conditional)
	{
		if (mContinuation != null)
		{
			mContinuation.release();
		}
		saveState();
	}
	
	public final void exit()
	{
		// notifyDestroyed does not call destroyApp, so it is called first to release and save.
		destroyApp(false);
		notifyDestroyed();
	}
	
	/**
	 * Pops saved session values off the end of the store, leaving only the base entries, and
	 * returns the result mode. With six items, the mode is read from item 5 and removed; five
	 * remain, so the code is item 4 and the name is item 3, and both are removed, leaving three.
	 * With two items only the mode is read, leaving one.
	 */
	private int loadState()
	{
		int size = mStore.itemCount();
		// One or zero items means nothing was saved yet, so mode 0 is used.
		if (size <= 1)
		{
			return 0;
		}
		mResultMode = parseNonNegative(mStore.getItem(size - 1));
		mStore.removeItem(size - 1);
		size--;
		// Three or fewer remaining items means no name/code pair was appended.
		if (size <= 3)
		{
			return mResultMode;
		}
		mSavedCode = mStore.getItem(size - 1);
		mSavedName = mStore.getItem(size - 2);
		// The last item is removed first so that index size - 2 still refers to the name.
		mStore.removeItem(size - 1);
		mStore.removeItem(size - 2);
		return mResultMode;
	}
	
	private void saveState()
	{
		// Appends in the order loadState pops: name and code only when exactly the three base
		// items are present and both values are non-empty. The mode is always appended last.
		if (mStore.itemCount() == 3 && mSavedName.length() > 0 && mSavedCode.length() > 0)
		{
			mStore.addItem(mSavedName);
			mStore.addItem(mSavedCode);
		}
		mStore.addItem(mResultMode + "");
		mStore.saveItems();		
	}

	private void createFormMain()
	{
		// Welcome screen
		mFormMain = new Form(LocalizedStrings.get(27));
		// Prefilled with the restored name and code; the code field accepts at most five digits.
		mMainTextName = new TextField(
				LocalizedStrings.get(28) + '\n', 
				mSavedName, 
				15, 
				TextField.ANY);
		mMainTextCode = new TextField(
				LocalizedStrings.get(29) + '\n', 
				mSavedCode, 
				5, 
				TextField.NUMERIC);
		mMainTextName.setLayout(Item.LAYOUT_LEFT);
		mMainTextCode.setLayout(Item.LAYOUT_LEFT);
		Image openIcon = null;
		try
		{
			// The path is built from a localized folder and file name; if loading fails, the
			// ImageItem is created with a null image.
			openIcon = Image.createImage('/' + LocalizedStrings.get(2) + '/' + LocalizedStrings.get(4));
		}
		catch (IOException e)
		{
			// open icon not available
		}
		mOpenItem = new ImageItem(null, 
				openIcon,
				Item.LAYOUT_CENTER|Item.LAYOUT_NEWLINE_BEFORE|Item.LAYOUT_NEWLINE_AFTER, 
				null);
		// Sends Open to this MIDlet's item listener when the image item is activated.
		mOpenItem.setDefaultCommand(mCommandOpen);
		mOpenItem.setItemCommandListener(this);
		mFormMain.append(mMainTextName);
		mFormMain.append(mMainTextCode);
		mFormMain.append(mOpenItem);
		if (mStore.itemCount() == 1) // If not yet registered
		{
			mFormMain.addCommand(mCommandRegister);
		}
		mFormMain.addCommand(mCommandResultMode);
		mFormMain.addCommand(mCommandHelp);
		mFormMain.addCommand(mCommandExit);
		mFormMain.setCommandListener(this);
	}
	
	
	private void createFormAccount()
	{
		// Gather input about the account
		mFormAccount = new Form(LocalizedStrings.get(30));
		mTextName = new TextField(
				LocalizedStrings.get(31) + '\n', 
				"", 
				20, 
				TextField.ANY);
		mTextName.setLayout(Item.LAYOUT_LEFT);
		// Prefilled from the store's first item and masked.
		mTextKey = new TextField(
				LocalizedStrings.get(32) + '\n',
				mStore.getItem(0),
				20,
				TextField.PASSWORD);
		mTextKey.setLayout(Item.LAYOUT_LEFT);
		mTextCode = new TextField(
				LocalizedStrings.get(33) + '\n', 
				"", 
				20, 
				TextField.ANY);
		mTextCode.setLayout(Item.LAYOUT_LEFT);
		mFormAccount.append(LocalizedStrings.get(34) + '\n');
		mFormAccount.append(mTextName);
		mFormAccount.append(mTextKey);
		mFormAccount.append(mTextCode);
		mFormAccount.addCommand(mCommandOK);
		mFormAccount.addCommand(mCommandCancel);
		mFormAccount.setCommandListener(this);
	}

	private void createFormResultMode()
	{
		// mode choice form
		mFormChoice = new Form(LocalizedStrings.get(35));
		String[] labels = new String[2];
		Image[] images = new Image[2];
		labels[0] = LocalizedStrings.get(172);
		images[0] = null;
		labels[1] = LocalizedStrings.get(173);
		images[1] = null;
		mChoiceResultMode = new ChoiceGroup(LocalizedStrings.get(15), Choice.EXCLUSIVE, labels, images);
		// Preselects the restored mode, so the OK handler can tell whether the choice changed.
		mChoiceResultMode.setSelectedIndex(mResultMode, true);
		mFormChoice.append(LocalizedStrings.get(36) + '\n');
		mFormChoice.append(mChoiceResultMode);
		mFormChoice.addCommand(mCommandOK);
		mFormChoice.addCommand(mCommandCancel);
		mFormChoice.setCommandListener(this);
	}

	
	private void createFormParams()
	{
		// Parameters form
		mFormParams = new Form(LocalizedStrings.get(42));
		// Defaults for the text fields come from localized strings 60 to 64, 70 and 105.
		mTextImagesPerSecond = new TextField(
				LocalizedStrings.get(46) + '\n', 
				LocalizedStrings.get(60), 
				4, 
				TextField.NUMERIC);
		mTextImagesPerSecond.setLayout(Item.LAYOUT_LEFT);
		mTextBufferImageProbability = new TextField(
				LocalizedStrings.get(47) + '\n', 
				LocalizedStrings.get(61), 
				4, 
				TextField.NUMERIC);
		mTextBufferImageProbability.setLayout(Item.LAYOUT_LEFT);
		mTextRecordImageProbability = new TextField(
				LocalizedStrings.get(48) + '\n', 
				LocalizedStrings.get(62), 
				4, 
				TextField.NUMERIC);
		mTextRecordImageProbability.setLayout(Item.LAYOUT_LEFT);
		mTextRecordTimeout = new TextField(
				LocalizedStrings.get(49) + '\n', 
				LocalizedStrings.get(63), 
				4, 
				TextField.NUMERIC);
		mTextRecordTimeout.setLayout(Item.LAYOUT_LEFT);
		mTextImageResizeFactorPercent = new TextField(
				LocalizedStrings.get(50) + '\n', 
				LocalizedStrings.get(64), 
				4, 
				TextField.ANY);
		mTextImageResizeFactorPercent.setLayout(Item.LAYOUT_LEFT);
		mTextTrainingAreaSize = new TextField(
				LocalizedStrings.get(55) + '\n', 
				LocalizedStrings.get(70), 
				4, 
				TextField.NUMERIC);
		mTextTrainingAreaSize.setLayout(Item.LAYOUT_LEFT);
		mTextObservationAreaSize = new TextField(
				LocalizedStrings.get(166) + '\n', 
				LocalizedStrings.get(105), 
				4, 
				TextField.NUMERIC);
		mTextObservationAreaSize.setLayout(Item.LAYOUT_LEFT);
		String[] labels = new String[] {
				LocalizedStrings.get(95),
				LocalizedStrings.get(96)};
		Image[] images = new Image[] {
				null,
				null};
		// Labels 95 and 96; sendParams maps the first label to string 97 and anything else to 98.
		mChoiceDrawText = new ChoiceGroup(LocalizedStrings.get(51), Choice.EXCLUSIVE, labels, images);
		labels = new String[] {
				LocalizedStrings.get(65),
				LocalizedStrings.get(66),
				LocalizedStrings.get(67)};
		images = new Image[] {
				null,
				null,
				null};
		mChoiceMovementModel = new ChoiceGroup(LocalizedStrings.get(52), Choice.POPUP, labels, images);
		labels = new String[6];
		images = new Image[6];
		for (int a = 0; a < 6; a++)
		{
			labels[a] = LocalizedStrings.get(88 + a);
			images[a] = null;
		}
		mChoiceAlgorithmLevel = new ChoiceGroup(LocalizedStrings.get(53), Choice.POPUP, labels, images);
		labels = new String[16];
		images = new Image[16];
		// Sixteen size labels from 72 to 87; sendParams splits the chosen label at its first 'x'
		// into width and height, so each label must contain one.
		for (int a = 0; a < 16; a++)
		{
			labels[a] = LocalizedStrings.get(72 + a);
			images[a] = null;
		}
		mChoiceImageSize = new ChoiceGroup(LocalizedStrings.get(54), Choice.POPUP, labels, images);
		labels = new String[] {
				LocalizedStrings.get(95),
				LocalizedStrings.get(96)};
		images = new Image[] {
				null,
				null};
		mChoiceSaveImagesText = new ChoiceGroup(LocalizedStrings.get(56), Choice.EXCLUSIVE, labels, images);
		labels = new String[13];
		images = new Image[13];
		// The order built is 1000, 100, then 10 down to 0: the loop writes a = 10 to index 2 and a
		// = 0 to index 12, filling all 13 slots.
		labels[0] = 1000 + "";
		images[0] = null;
		labels[1] = 100 + "";
		images[1] = null;
		for (int a = 10; a >= 0; a--)
		{
			labels[12 - a] = a + "";
			images[12 - a] = null;
		}
		mChoiceObjectCount = new ChoiceGroup(LocalizedStrings.get(57), Choice.POPUP, labels, images);
		labels = new String[6];
		images = new Image[6];
		// Reuses the algorithm-level labels 88 to 93; loadParams selects both of these groups by
		// numeric index rather than by label.
		for (int a = 0; a < 6; a++)
		{
			labels[a] = LocalizedStrings.get(88 + a);
			images[a] = null;
		}
		mChoiceObjectSlowdownFactor = new ChoiceGroup(LocalizedStrings.get(58), Choice.POPUP, labels, images);

		labels = new String[10];
		images = new Image[10];
		// Labels 78 to 87 are the last ten of the image size labels, and sendParams also splits
		// them at 'x'.
		for (int a = 0; a < 10; a++)
		{
			labels[a] = LocalizedStrings.get(78 + a);
			images[a] = null;
		}
		mChoiceOnscreenImageResolution = new ChoiceGroup(LocalizedStrings.get(59), Choice.POPUP, labels, images);

		// Three sections with headings 43, 44 and 45, separated by blank strings.
		mFormParams.append(LocalizedStrings.get(43) + '\n');
		mFormParams.append(mTextImagesPerSecond);
		mFormParams.append(mTextBufferImageProbability);
		mFormParams.append(mTextRecordImageProbability);
		mFormParams.append(mTextRecordTimeout);
		mFormParams.append(mTextImageResizeFactorPercent);
		mFormParams.append("\n");
		mFormParams.append(LocalizedStrings.get(44) + '\n');
		mFormParams.append(mChoiceDrawText);
		mFormParams.append(mChoiceMovementModel);
		mFormParams.append(mChoiceAlgorithmLevel);
		mFormParams.append(mChoiceImageSize);
		mFormParams.append(mTextTrainingAreaSize);
		mFormParams.append(mTextObservationAreaSize);
		mFormParams.append("\n");
		mFormParams.append(LocalizedStrings.get(45) + '\n');
		mFormParams.append(mChoiceSaveImagesText);
		mFormParams.append(mChoiceObjectCount);
		mFormParams.append(mChoiceObjectSlowdownFactor);
		mFormParams.append(mChoiceOnscreenImageResolution);
		mFormParams.append("\n");
		mFormParams.addCommand(mCommandExit);
		mFormParams.addCommand(mCommandSendParams);
		mFormParams.addCommand(mCommandBack);
		mFormParams.setCommandListener(this);
	}

	private void createFormDate()
	{
		mFormDate = new Form(LocalizedStrings.get(37));
		// DATE_TIME is used so that sendDate can read both the date and the time parts.
		mDateField = new DateField(LocalizedStrings.get(38), DateField.DATE_TIME);
		mFormDate.append(mDateField);
		mFormDate.addCommand(mCommandExit);
		mFormDate.addCommand(mCommandSendDate);
		mFormDate.addCommand(mCommandBack);
		mFormDate.setCommandListener(this);
	}

	private void createFormHelp()
	{
		mFormHelp = new Form(LocalizedStrings.get(41));
		mFormHelp.append(mHelpText);
		mFormHelp.addCommand(mCommandExit);
		mFormHelp.addCommand(mCommandClose);
		mFormHelp.setCommandListener(this);
	}

	/**
	 * Four entries; the selected index goes to selectItem, where index 1 opens the date form.
	 */
	private void createFormList()
	{
		mItemLabels = new String[4];
		mItemLabels[0] = LocalizedStrings.get(11);
		mItemLabels[1] = LocalizedStrings.get(12);
		mItemLabels[2] = LocalizedStrings.get(13);
		mItemLabels[3] = LocalizedStrings.get(14);
		try
		{
			// The array is allocated before loading, so a failed load leaves null entries rather
			// than a null array.
			mItemIcons = new Image[4];
			String folder = "/" + LocalizedStrings.get(2);
			mItemIcons[0] = Image.createImage(folder + '/' + LocalizedStrings.get(7));
			mItemIcons[1] = Image.createImage(folder + '/' + LocalizedStrings.get(8));
			mItemIcons[2] = Image.createImage(folder + '/' + LocalizedStrings.get(9));
			mItemIcons[3] = Image.createImage(folder + '/' + LocalizedStrings.get(10));
		} 
		catch (IOException e)
		{
			// no icons available
		}
		mListItems = new List(LocalizedStrings.get(15), List.IMPLICIT, mItemLabels, mItemIcons);
		mListItems.addCommand(mCommandExit);
		mListItems.setSelectCommand(mCommandSelect);
		mListItems.setCommandListener(this);
	}

	/**
	 * Dispatches by Command identity; the shared OK and Cancel commands are told apart by the
	 * displayable that raised them.
	 */
	public void commandAction(Command command, Displayable displayable)
	{
		if (command == mCommandExit)
		{
			exit();
		}
		else if (command == mCommandBack)
		{
			showItemList();
		}
		else if (command == mCommandSendParams)
		{
			sendParams();
		}
		else if (command == mCommandSendDate)
		{
			sendDate();
		}
		else if (command == mCommandHelp)
		{
			showHelp();
		}
		else if (command == mCommandClose)
		{
			showMain();
		}
		else if (command == mCommandRetry)
		{
			showResult();
		}
		else if (command == mCommandRegister)
		{
			showAccount();
		}
		else if (command == mCommandResultMode)
		{
			showChoice();
		}
		else if (command == mCommandOK)
		{
			if (displayable == mFormAccount)
			{
				String name = mTextName.getString();
				String key = mTextKey.getString();
				String code = mTextCode.getString();
				// Name and code must be non-empty before the key check; the alert is shown in back
				// mode.
				if (name.length() == 0 || code.length() == 0)
				{
					showAlert(LocalizedStrings.get(170), true);
					return;
				}
				else if (RecordKeyStore.isValidKey(key, code))
				{
					// Code and then name are appended after the base item, giving the three-item
					// layout that createFormMain and saveState test for. The app then exits, so
					// saveState persists them.
					mStore.addItem(code);
					mStore.addItem(name);
					exit();
				}
				else
				{
					showAlert(LocalizedStrings.get(169), true);
					return;
				}
			}
			else if (displayable == mFormChoice)
			{
				int selectedItem = mChoiceResultMode.getSelectedIndex();
				// An unchanged choice just returns to the main form. A new mode is stored and the
				// app exits, because the mode reaches LocalizedStrings only through init on the
				// next start.
				if (mResultMode == selectedItem)
				{
					showMain();
					return;
				}
				mResultMode = selectedItem;
				exit();
				return;
			}
		}
		else if (command == mCommandCancel)
		{
			if (displayable == mFormAccount)
			{
				// The key field is left as it is; only name and code are cleared.
				mTextName.setString("");
				mTextCode.setString("");
			}
			showMain();
		}
		else if (command == mCommandSelect)
		{
			selectItem(mListItems.getSelectedIndex());
		}
	}
	
	/**
	 * Values are copied into the saved fields first, so they are what saveState writes on exit.
	 */
	public void commandAction(Command command, Item item)
	{
		if (command == mCommandOpen)
		{
			mSavedName = mMainTextName.getString();
			mSavedCode = mMainTextCode.getString();
			if (mSavedName.length() == 0 || mSavedCode.length() == 0)
			{
				showAlert(LocalizedStrings.get(170), true);
				return;
			}
			// An unregistered store goes to the account form instead of submitting.
			if (mStore.itemCount() == 1)
			{
				showAccount();
				return;
			}
			mContinuation.submit(mSavedName, mSavedCode);
		}
	}
	
	/**
	 * Index 1 is handled here by opening the date form; every other list index is passed unchanged
	 * to Continuation.select.
	 */
	private void selectItem(int selected)
	{
		switch (selected)
		{
		case 1:
			showDate();
			break;
		default:
			mContinuation.select(selected);
			break;
		}
	}
	
	public final void showItemList()
	{
		display.setCurrent(mListItems);
	}
	
	public final void showMain()
	{
		display.setCurrent(mFormMain);
	}

	public final void showAccount()
	{
		display.setCurrent(mFormAccount);
	}

	public final void showChoice()
	{
		display.setCurrent(mFormChoice);
	}

	public final void showParams()
	{
		display.setCurrent(mFormParams);
	}
	
	public final void showDate()
	{
		display.setCurrent(mFormDate);
	}
	
	public final void showHelp()
	{
		display.setCurrent(mFormHelp);
	}
	
	/**
	 * Builds a fresh form for each message; Back returns to the item list and Exit ends the app.
	 */
	public final void showError(String message)
	{
		Form error = new Form(LocalizedStrings.get(39));
		error.append(message);
		error.addCommand(mCommandExit);
		error.addCommand(mCommandBack);
		error.setCommandListener(this);
		display.setCurrent(error);
	}
	
	/**
	 * Retry on this form leads to showResult, which opens the preview image.
	 */
	public final void showInfo()
	{
		if (mPreviewCanvas == null)
		{
			return;
		}
		Form resultCaption = new Form(LocalizedStrings.get(40));
		resultCaption.append(mPreviewCanvas.getTitle());
		resultCaption.addCommand(mCommandExit);
		resultCaption.addCommand(mCommandRetry);
		resultCaption.setCommandListener(this);
		display.setCurrent(resultCaption);
	}
	
	public final void showCanvas()
	{
		display.setCurrent(mPreviewCanvas);
		mPreviewCanvas.repaint();
	}
	
	/**
	 * A new ImageViewCanvas is created on each call from the preview canvas's current image.
	 */
	public final void showResult()
	{
		if (mPreviewCanvas == null)
		{
			return;
		}
		ImageViewCanvas canvas = new ImageViewCanvas(this, mPreviewCanvas.getImage());
		display.setCurrent(canvas);
		canvas.repaint();
	}
	
	/**
	 * backMode is passed to MessageCanvas; the input checks here pass true and loadParams passes
	 * false.
	 */
	public final void showAlert(String message, boolean backMode)
	{
		MessageCanvas alert = new MessageCanvas(this, message, backMode);
		display.setCurrent(alert);
		alert.repaint();
	}
	
	/**
	 * Each call creates a new CountdownCanvas bound to Continuation and makes it current;
	 * stopProgress stops and clears it.
	 */
	public final void startProgress()
	{
		mCountdownCanvas = new CountdownCanvas(mContinuation, 30, true);
		display.setCurrent(mCountdownCanvas);
	}
	
	public final void stopProgress()
	{
		// Does nothing when no countdown is active, so it can be called more than once.
		if (mCountdownCanvas != null)
		{
			mCountdownCanvas.stop();
			mCountdownCanvas = null;
		}
	}
	
	/**
	 * Joins 17 values after the localized prefix in a fixed order: rate, two probabilities,
	 * timeout, screen width and height, image width and height, movement model, resize, object
	 * count, algorithm level, speed factor, training size, observation size, draw-text flag and
	 * save-images flag. loadParams reads the same positions.
	 */
	private void sendParams()
	{
		String paramsPrefix = LocalizedStrings.get(107);
		String imagesPerSecond = mTextImagesPerSecond.getString();
		String recordProbabilityPercent = mTextBufferImageProbability.getString();
		String saveProbabilityPercent = mTextRecordImageProbability.getString();
		String saveTimeoutSeconds = mTextRecordTimeout.getString();
		String recordResize = mTextImageResizeFactorPercent.getString();
		String observationAreaSizePercent = mTextObservationAreaSize.getString();
		String trainingAreaSizePercent = mTextTrainingAreaSize.getString();
		String movementModel = mChoiceMovementModel.getString(mChoiceMovementModel.getSelectedIndex());
		String algorithmLevel = mChoiceAlgorithmLevel.getString(mChoiceAlgorithmLevel.getSelectedIndex());
		String imageSize = mChoiceImageSize.getString(mChoiceImageSize.getSelectedIndex());
		String objectCount = mChoiceObjectCount.getString(mChoiceObjectCount.getSelectedIndex());
		String objectSpeedFactor = mChoiceObjectSlowdownFactor.getString(mChoiceObjectSlowdownFactor.getSelectedIndex());
		String onscreenResolution = mChoiceOnscreenImageResolution.getString(mChoiceOnscreenImageResolution.getSelectedIndex());
		String drawText = mChoiceDrawText.getString(mChoiceDrawText.getSelectedIndex());
		String saveImages = mChoiceSaveImagesText.getString(mChoiceSaveImagesText.getSelectedIndex());
		// A flag is sent as string 97 when the first choice (label 95) is selected, otherwise as
		// 98.
		String drawTextSetting = LocalizedStrings.get(97);
		if (!drawText.equals(LocalizedStrings.get(95)))
		{
			drawTextSetting = LocalizedStrings.get(98);
		}
		String saveImagesSetting = LocalizedStrings.get(97);
		if (!saveImages.equals(LocalizedStrings.get(95)))
		{
			saveImagesSetting = LocalizedStrings.get(98);
		}
		// Splits at the first 'x': a label of 320x240 gives width 320 and height 240.
		String screenWidth = onscreenResolution.substring(0, onscreenResolution.indexOf("x"));
		String screenHeight = onscreenResolution.substring(onscreenResolution.indexOf("x") + 1);
		String imageWidth = imageSize.substring(0, imageSize.indexOf("x"));
		String imageHeight = imageSize.substring(imageSize.indexOf("x") + 1);
		String params = paramsPrefix + imagesPerSecond + ',' + recordProbabilityPercent + ',' + saveProbabilityPercent + ',' + saveTimeoutSeconds + ',' + 
			screenWidth + ',' + screenHeight + ',' + imageWidth + ',' + imageHeight + ',' + movementModel + ',' + recordResize + ',' + objectCount + ',' + 
			algorithmLevel + ',' + objectSpeedFactor + ',' + trainingAreaSizePercent + ',' + observationAreaSizePercent + ',' + drawTextSetting + ',' + saveImagesSetting;
		mContinuation.sendRequest(params);
	}
	
	/**
	 * Splits the string on every comma and requires exactly 17 fields in sendParams order;
	 * otherwise an alert is shown and the form is left unchanged.
	 */
	public final void loadParams(String params)
	{
		Vector paramList = new Vector();
		int separatorIndex;
		// Each pass peels off the text before the first comma: for a,b,c the loop adds a and b,
		// and c is added after it. A string with no comma yields one field.
		while ((separatorIndex = params.indexOf(",")) != -1)
		{
			paramList.addElement(params.substring(0, separatorIndex));
			params = params.substring(separatorIndex + 1);
		}
		paramList.addElement(params);
		if (paramList.size() != 17)
		{
			showAlert(LocalizedStrings.get(168), false);
			return;
		}
		mTextImagesPerSecond.setString((String)paramList.elementAt(0));
		mTextBufferImageProbability.setString((String)paramList.elementAt(1));
		mTextRecordImageProbability.setString((String)paramList.elementAt(2));
		mTextRecordTimeout.setString((String)paramList.elementAt(3));
		mTextImageResizeFactorPercent.setString((String)paramList.elementAt(9));
		mTextTrainingAreaSize.setString((String)paramList.elementAt(13));
		mTextObservationAreaSize.setString((String)paramList.elementAt(14));
		// A value other than 97 or 98 leaves the current selection.
		if (paramList.elementAt(15).equals(LocalizedStrings.get(97)))
		{
			mChoiceDrawText.setSelectedIndex(0, true);
		}
		else if (paramList.elementAt(15).equals(LocalizedStrings.get(98)))
		{
			mChoiceDrawText.setSelectedIndex(1, true);
		}
		if (paramList.elementAt(16).equals(LocalizedStrings.get(97)))
		{
			mChoiceSaveImagesText.setSelectedIndex(0, true);
		}
		else if (paramList.elementAt(16).equals(LocalizedStrings.get(98)))
		{
			mChoiceSaveImagesText.setSelectedIndex(1, true);
		}
		// Label-based groups fall back to index 0 when no label matches; the resolution and size
		// labels are rebuilt as width, 'x', height.
		mChoiceObjectCount.setSelectedIndex(indexOfChoice(mChoiceObjectCount, (String)paramList.elementAt(10)), true);
		mChoiceOnscreenImageResolution.setSelectedIndex(indexOfChoice(mChoiceOnscreenImageResolution, 
				(String)paramList.elementAt(4) + 'x' + paramList.elementAt(5)), true);
		mChoiceImageSize.setSelectedIndex(indexOfChoice(mChoiceImageSize, 
				(String)paramList.elementAt(6) + 'x' + paramList.elementAt(7)), true);
		mChoiceMovementModel.setSelectedIndex(indexOfChoice(mChoiceMovementModel, 
				(String)paramList.elementAt(8)), true);
		// These two groups use the field itself as the index; parseNonNegative turns bad text or
		// negatives into 0.
		mChoiceObjectSlowdownFactor.setSelectedIndex(parseNonNegative((String)paramList.elementAt(12)), true);
		mChoiceAlgorithmLevel.setSelectedIndex(parseNonNegative((String)paramList.elementAt(11)), true);
		showParams();
	}
	
	/**
	 * Returns the first index whose label equals value, or 0 when none does, so a miss looks the
	 * same as a match on the first entry.
	 */
	private static int indexOfChoice(ChoiceGroup choiceGroup, String value)
	{
		for (int a = 0; a < choiceGroup.size(); a++)
		{
			if (choiceGroup.getString(a).equals(value))
			{
				return a;
			}
		}
		return 0;
	}
	
	/**
	 * Relies on Date.toString giving space-separated tokens of weekday, month, day, time, zone and
	 * year. Token 1 is matched against the localized month names, token 2 is the day, the last
	 * token is the year and token 3 is the time. Values are sent as
	 * day.month.year,hour:minute:second without zero padding.
	 */
	private void sendDate()
	{
		String dateString = mDateField.getDate().toString();
		Vector dateValues = new Vector();
		int index;
		while ((index = dateString.indexOf(' ')) != -1)
		{
			dateValues.addElement(dateString.substring(0, index));
			dateString = dateString.substring(index + 1);
		}
		dateValues.addElement(dateString);
		int[] value = new int[6];
		// A month token that matches none of the names leaves the month as 0.
		for (int a = 0; a < sMonthName.length; a++)
		{
			if (sMonthName[a].equals(dateValues.elementAt(1).toString()))
			{
				value[1] = a + 1;
				break;
			}
		}
		value[0] = parseNonNegative(dateValues.elementAt(2).toString());
		value[2] = parseNonNegative(dateValues.elementAt(dateValues.size() - 1).toString());
		String time = dateValues.elementAt(3).toString();
		// Two passes take hour and minute: 14:07:09 gives 14, then 7, leaving 09 to be parsed as 9
		// seconds. A missing colon skips that slot and leaves it 0.
		for (int a = 0; a < 2; a++)
		{
			index = time.indexOf(':');
			if (index == -1)
			{
				continue;
			}
			value[3 + a] = parseNonNegative(time.substring(0, index));
			time = time.substring(index + 1);
		}
		value[5] = parseNonNegative(time);
		String dateTime = value[0] + "." + value[1] + "." + value[2] + "," + value[3] + ":" + value[4] + ":" + value[5];
		mContinuation.sendRequest(LocalizedStrings.get(109) + dateTime);
	}
	
	/**
	 * Maps unparsable text and negative numbers to 0: 12 gives 12, while -3 and abc both give 0.
	 */
	public static int parseNonNegative(String string)
	{
		int value;
		try
		{
			value = Integer.parseInt(string);
			if(value < 0)
			{
				value = 0;
			}
		}
		catch (NumberFormatException e)
		{
			value = 0;
		}
		return value;
	}
}
