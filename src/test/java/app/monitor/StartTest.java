/*
 * Tests the main form, help, registration, opening and language choice, plus the rules of
 * RecordKeyStore. None of them reaches a server. Phone keeps one record store across starts, so
 * restarting through the same Phone shows what the first run saved, such as the key and the chosen
 * language.
 */
package app.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

/**
 * The jobs before a session: the main form, help, registration, open and language choice, and the
 * key store rules they rest on. No server is needed; the port given to the MIDlet is unused.
 */
public class StartTest
{
	private Phone mPhone;
	private JMMMidlet mMidlet;
	private Form mMain;

	@Before
	public void start() throws Exception
	{
		mPhone = new Phone();
		mMidlet = mPhone.start(Phone.freePort());
		mMain = (Form) Phone.current();
	}

	private RecordKeyStore store() throws Exception
	{
		return (RecordKeyStore) Phone.get(mMidlet, "mStore");
	}

	private void type(Form form, int item, String text)
	{
		((TextField) form.get(item)).setString(text);
	}

	@Test
	public void mainFormShowsFieldsIconAndCommands() throws Exception
	{
		// The main form shows its title, the Name and Code fields, and an image item at index 2
		// that holds the icon.
		assertEquals("Monitor | Name\n | Code\n | ", Phone.text(mMain));
		assertNotNull(((ImageItem) mMain.get(2)).getImage());
		assertEquals(Arrays.asList("Exit", "Register", "Language", "Help"), Phone.labels(mMain));
	}

	@Test
	public void helpShowsKeyAndHelpTextAndClosesToMain() throws Exception
	{
		Phone.press("Help");
		Phone.waitFor(() -> Phone.current() != mMain);
		String help = Phone.text(Phone.current());
		// The help text begins with the stored key, which is item 0 of the key store.
		assertTrue(help, help.startsWith("Help | Your key:\n" + store().getItem(0) + "\n\nRegistration\n"));
		assertTrue(help, help.endsWith("Keys\nLive view: arrows rotate, fire inverts. Still view: arrows move, 5 rotates."));
		Phone.press("Continue");
		Phone.waitFor(() -> Phone.current() == mMain);
	}

	@Test
	public void registerRefusesEmptyFieldsAndInvalidCodeAndCancelClears() throws Exception
	{
		Phone.press("Register");
		Phone.waitFor(() -> Phone.current() != mMain);
		Form account = (Form) Phone.current();
		assertEquals("Registration", account.getTitle());
		Phone.press("OK");
		Phone.waitFor(() -> Phone.text(Phone.current()).equals("alert: Name or code empty"));
		Phone.press("Continue");
		Phone.waitFor(() -> Phone.current() == mMain);

		Phone.press("Register");
		Phone.waitFor(() -> Phone.current() == account);
		type(account, 1, "demo");
		// The code has a valid length but does not match the key, so registration refuses it. The
		// store keeps its single key item and the MIDlet stays running.
		type(account, 3, "1234567890123456");
		Phone.press("OK");
		Phone.waitFor(() -> Phone.text(Phone.current()).equals("alert: Invalid registration code"));
		assertEquals(1, store().itemCount());
		assertFalse(mPhone.exited());

		Phone.press("Continue");
		Phone.waitFor(() -> Phone.current() == mMain);
		Phone.press("Register");
		Phone.waitFor(() -> Phone.current() == account);
		Phone.press("Cancel");
		Phone.waitFor(() -> Phone.current() == mMain);
		// Cancel empties both the name and the code fields, at items 1 and 3 of the form.
		assertEquals("", ((TextField) account.get(1)).getString());
		assertEquals("", ((TextField) account.get(3)).getString());
	}

	@Test
	public void openNeedsNameAndCodeAndThenRegistration() throws Exception
	{
		// Selecting the image item runs its default command, which is Open.
		Phone.select(mMain.get(2));
		Phone.waitFor(() -> Phone.text(Phone.current()).equals("alert: Name or code empty"));
		Phone.press("Continue");
		Phone.waitFor(() -> Phone.current() == mMain);
		type(mMain, 0, "demo");
		type(mMain, 1, "12345");
		Phone.select(mMain.get(2));
		// With a name and code filled in but no registration yet, Open leads to the registration
		// form.
		Phone.waitFor(() -> "Registration".equals(Phone.current().getTitle()));
	}

	@Test
	public void languageChoiceAppliesOnTheNextStart() throws Exception
	{
		Phone.press("Language");
		Phone.waitFor(() -> Phone.current() != mMain);
		Form choice = (Form) Phone.current();
		Phone.press("OK");
		Phone.waitFor(() -> Phone.current() == mMain);
		assertFalse(mPhone.exited());

		Phone.press("Language");
		Phone.waitFor(() -> Phone.current() == choice);
		((ChoiceGroup) choice.get(1)).setSelectedIndex(1, true);
		Phone.press("OK");
		// Choosing another language exits the MIDlet, so the choice only takes effect on the next
		// start.
		assertTrue(mPhone.exited());

		String key = store().getItem(0);
		mMidlet = mPhone.start(Phone.freePort());
		Form main = (Form) Phone.current();
		// After the restart the same record store yields German command labels and the same key.
		assertEquals(Arrays.asList("Beenden", "Registrieren", "Sprache", "Hilfe"), Phone.labels(main));
		assertEquals(key, store().getItem(0));
		Phone.press("Hilfe");
		Phone.waitFor(() -> Phone.text(Phone.current()).startsWith("Hilfe | Ihr Schl\u00fcssel:\n" + key));
		Phone.press("Weiter");
		Phone.waitFor(() -> Phone.current() == main);
		Phone.press("Registrieren");
		Phone.waitFor(() -> Phone.text(Phone.current()).startsWith("Registrierung"));
	}

	@Test
	public void keyStoreKeepsItsKeyAndRejectsBadCodes() throws Exception
	{
		String key = store().getItem(0);
		// A key is three groups of five characters, drawn from A to Z and 1 to 6, joined by
		// dashes.
		assertTrue(key, key.matches("[A-Z1-6]{5}-[A-Z1-6]{5}-[A-Z1-6]{5}"));
		Phone.press("Exit");
		assertTrue(mPhone.exited());
		mMidlet = mPhone.start(Phone.freePort());
		assertEquals(key, store().getItem(0));

		// isValidKey must reject a shortened key, a key with its dashes replaced, a code that does
		// not match the key, and an empty code.
		assertFalse(RecordKeyStore.isValidKey(key.substring(1), "1234567890123456"));
		assertFalse(RecordKeyStore.isValidKey(key.replace('-', 'A'), "1234567890123456"));
		assertFalse(RecordKeyStore.isValidKey(key, "1234567890123456"));
		assertFalse(RecordKeyStore.isValidKey(key, ""));
	}
}
