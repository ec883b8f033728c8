/*
 * Tests pinApplet by playing its host: page builds the page's parameters, open hands them to a new
 * applet through a stub and a proxied context and runs init, and press or logIn then drive the
 * applet with action events. The shown field records the URL the applet asks to display, so each
 * test checks both the applet's message text and whether a page was shown. The last test asks a
 * local HTTP server about two paths through urlExists.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Event;
import java.awt.Frame;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

// Plays the host's part: a Frame to hold the applet, and a stub that hands
// it the page's parameters and records the page it asks to show.

public class pinAppletTest {

	/**
	 * Every applet opened in one test is added to this same frame.
	 */
	Frame frame = new Frame() ;
	/**
	 * Stays null until the applet calls showDocument; JUnit makes a new instance for each test, so
	 * each test starts with null.
	 */
	URL shown ;

	@After
	public void closeFrame() {
		frame.dispose() ;
	}

	// The class of three students: IDs 1001, 2002, 3003 with PINs 1234, 5678, 9999.
	Map<String, String> page(String usePins) {
		// A mutable map, so tests can change or remove single entries before opening.
		Map<String, String> params = new HashMap<>() ;
		params.put("VERSION", "1.1") ;
		params.put("CLASS", "7") ;
		params.put("NUM", "3") ;
		params.put("IDs", "azsd,zwxc,559f") ;
		// As the first test shows, "0" makes the applet ask for a PIN and "1" asks for the ID
		// only.
		params.put("USE_PINS", usePins) ;
		params.put("PINs", "a5er,sdf3,6ftb") ;
		return params ;
	}

	pinApplet open(Map<String, String> params) throws Exception {
		URL codeBase = new URL("http://127.0.0.1/grades/") ;
		// The proxy answers every context method; only showDocument is recorded, and all calls
		// return null.
		AppletContext context = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { AppletContext.class }, (proxy, method, args) -> {
					if (method.getName().equals("showDocument")) {
						// Matches on the name alone, so both showDocument overloads record their
						// first argument.
						shown = (URL) args[0] ;
					}
					return null ;
				}) ;
		pinApplet applet = new pinApplet() ;
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true ; }
			public URL getDocumentBase() { return codeBase ; }
			public URL getCodeBase() { return codeBase ; }
			// A removed parameter comes back as null.
			public String getParameter(String name) { return params.get(name) ; }
			public AppletContext getAppletContext() { return context ; }
			public void appletResize(int width, int height) { }
		}) ;
		// The stub must be set and the frame given its native peers before init runs.
		frame.add(applet) ;
		frame.addNotify() ;
		applet.init() ;
		return applet ;
	}

	void press(pinApplet applet, Object target) {
		// Builds the action event the applet gets when a button is pressed or Enter is typed in a
		// field.
		applet.action(new Event(target, Event.ACTION_EVENT, null), null) ;
	}

	pinApplet logIn(String id, String pin) throws Exception {
		// Always opens with PINs asked, so pinField is never null here.
		pinApplet applet = open(page("0")) ;
		applet.idField.setText(id) ;
		applet.pinField.setText(pin) ;
		press(applet, applet.okButton) ;
		return applet ;
	}

	@Test
	public void pageOpensWithOrWithoutPins() throws Exception {
		pinApplet applet = open(page("0")) ;
		assertNotNull(applet.idField) ;
		assertNotNull(applet.pinField) ;
		assertEquals("Please enter the Student ID and PIN.", applet.errorText.getText()) ;

		applet = open(page("1")) ;
		assertNotNull(applet.idField) ;
		assertNull(applet.pinField) ;
		assertEquals("Please enter the Student ID.", applet.errorText.getText()) ;
	}

	@Test
	public void badPageShowsItsFaultAndNoFields() throws Exception {
		Map<String, String> params = page("0") ;
		params.put("VERSION", "1.0") ;
		// A version of 1.0 gives the version message.
		assertTrue(open(params).errorText.getText().startsWith("Please use a newer version")) ;

		params = page("0") ;
		params.remove("IDs") ;
		assertEquals("IDs parameter missing", open(params).errorText.getText()) ;

		params = page("0") ;
		// A NUM that is not a number gives a read error, and no fields are built.
		params.put("NUM", "abc") ;
		pinApplet applet = open(params) ;
		assertEquals("Please regenerate the HTML - an error occurred reading it.", applet.errorText.getText()) ;
		assertNull(applet.idField) ;
	}

	@Test
	public void rightIdAndPinShowTheStudentsPage() throws Exception {
		pinApplet applet = logIn("2002", "5678") ;
		// The file name is resolved against the code base given by the stub.
		assertEquals(new URL("http://127.0.0.1/grades/ddbrb6vxqxa.htm"), shown) ;
		assertEquals("", applet.idField.getText()) ;
		assertEquals("", applet.pinField.getText()) ;
		assertEquals("Please enter the Student ID and PIN.", applet.errorText.getText()) ;

		// Index 0 is the first student in the page's lists.
		assertEquals("ddbrbdvxqxq.htm", applet.createFileName(0)) ;
	}

	@Test
	public void wrongOrEmptyEntriesShowNothing() throws Exception {
		pinApplet applet = logIn("1001", "1111") ;
		// A wrong PIN clears the PIN field only.
		assertEquals("Invalid PIN; please try again.", applet.errorText.getText()) ;
		assertEquals("", applet.pinField.getText()) ;

		assertEquals("Student ID not found in this class.", logIn("4004", "1234").errorText.getText()) ;
		assertEquals("Please enter the PIN.", logIn("1001", "").errorText.getText()) ;
		assertEquals("Please enter the Student ID.", logIn("", "1234").errorText.getText()) ;
		// None of the four failed logins asked for a page.
		assertNull(shown) ;
	}

	@Test
	public void enterInIdFieldShowsThePageWithoutPins() throws Exception {
		pinApplet applet = open(page("1")) ;
		applet.idField.setText("3003") ;
		// The ID field as target stands for Enter typed in it.
		press(applet, applet.idField) ;
		assertEquals(new URL("http://127.0.0.1/grades/ddbrbcvxqx0.htm"), shown) ;
	}

	@Test
	public void urlExistsAsksTheServer() throws Exception {
		// Port 0 lets the system pick a free port.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0) ;
		server.createContext("/", exchange -> {
			// A length of -1 sends the status with no body.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/here.htm") ? 200 : 404, -1) ;
			exchange.close() ;
		}) ;
		server.start() ;
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort() ;
			pinApplet applet = new pinApplet() ;
			assertTrue(applet.urlExists(base + "/here.htm")) ;
			assertFalse(applet.urlExists(base + "/gone.htm")) ;
		} finally {
			// Stops the server even when an assertion fails.
			server.stop(0) ;
		}
	}
}
