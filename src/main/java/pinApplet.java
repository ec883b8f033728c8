import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Label;
import java.awt.TextField;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

// This applet checks the entered student ID and PIN against the encoded values
// given in the setup page. If they match, it will open the page for the given
// student, whose file name is derived by encoding the class and student indices.

public class pinApplet extends Applet {

	// A flag to use to determine whether to ignore the PIN checking.
	boolean ignorePins ;

	// The class index being handled.
	int classInd ;

	// The number of students in the class.
	int numStudents ;

	// The arrays of student IDs and PINs.
	String[] ids ;
	String[] pins ;

	// These are the items in the applet.
	TextField idField, pinField ;
	Label errorText, idLabel, pinLabel ;
	Button okButton ;

	public void init()
	{
		// Initialize the local variables.
		classInd = 0 ; // This will be set when the parameters are parsed.

		numStudents = 0 ; // Same.

		// Use absolute positioning for the components.
		setLayout(null) ;
		resize(440, 130) ;
		setBackground(Color.lightGray) ;

		// Create and show the informative text.
		errorText = new Label("text", Label.CENTER) ;
		errorText.reshape(20, 100, 400, 16) ;
		add(errorText) ;
		// Show this text in bold.
		Font tf = errorText.getFont() ;
		Font nf = new Font(tf.getName(), Font.BOLD, tf.getSize()) ;
		errorText.setFont(nf) ;

		// Check if the correct version is present.
		String versionStr = getParameter("VERSION") ;
		if ((versionStr != null) && versionStr.equals("1.1")) {
			// Get the basic parameters.
			String classStr = getParameter("CLASS") ;
			String countStr = getParameter("NUM") ;
			String idSetStr = getParameter("IDs") ;
			String ignorePinsStr = getParameter("USE_PINS") ;
			String pinSetStr = getParameter("PINs") ;

			if (classStr == null) {
				errorText.setText("CLASS parameter missing") ;
				return ;
			}

			if (countStr == null) {
				errorText.setText("NUM parameter missing") ;
				return ;
			}

			if (idSetStr == null) {
				errorText.setText("IDs parameter missing") ;
				return ;
			}

			if (ignorePinsStr == null) {
				errorText.setText("USE_PINS parameter missing") ;
				return ;
			}

			if (pinSetStr == null) {
				errorText.setText("PINs parameter missing") ;
				return ;
			}

			// Only the exact value "1" turns PIN checking off. Any other value, including "0" or
			// "true", requires a PIN.
			if (ignorePinsStr.equals("1")) {
				ignorePins = true ;
			} else {
				ignorePins = false ;
			}

			try {
				classInd = Integer.parseInt(classStr) ;
				numStudents = Integer.parseInt(countStr) ;
			} catch (NumberFormatException e) {
				errorText.setText("Please regenerate the HTML - an error occurred reading it.") ;
				return ;
			}

			// Sanity check the classInd and numStudents values.
			if ((classInd < 0) || (classInd > 999) || (numStudents < 0) || (numStudents > 999)) {
				errorText.setText("Please regenerate the HTML - an error occurred reading it.") ;
				return ;
			}

			ids = new String[numStudents] ;
			pins = new String[numStudents] ;

			// Parse the ids and pins strings into arrays.
			// The divider is a ",", so a StringTokenizer makes this easy.
			StringTokenizer idTokens = new StringTokenizer(idSetStr, ",") ;
			int ind = 0 ;
			// StringTokenizer skips empty tokens, so ",," does not hold a slot and later IDs shift
			// down. Slots with no token stay null and can never match, because equals(null) is
			// false.
			while (idTokens.hasMoreTokens() && (ind < numStudents)) {
				ids[ind] = idTokens.nextToken() ;
				ind++ ;
			}

			// Without a PIN row, the ID row and button sit at y=40, halfway between the two rows
			// used when PINs are required.
			if (ignorePins) {
				// Put up the prompt to enter the Student ID.
				idLabel = new Label("Student ID:", Label.RIGHT) ;
				idLabel.reshape(2, 41, 120, 20) ;
				add(idLabel) ;
				idField = new TextField() ;
				idField.reshape(129, 40, 141, 20) ;
				add(idField) ;

				// Create the OK button.
				okButton = new Button() ;
				okButton.setLabel("GO") ;
				okButton.reshape(285, 40, 96, 20) ;
				okButton.setBackground(Color.lightGray) ;
				add(okButton) ;

			} else {
				// Put up the prompt to enter the Student ID.
				idLabel = new Label("Student ID:", Label.RIGHT) ;
				idLabel.reshape(2, 21, 120, 20) ;
				add(idLabel) ;
				idField = new TextField() ;
				idField.reshape(129, 20, 141, 20) ;
				add(idField) ;

				// Put up the prompt to enter the PIN.
				pinLabel = new Label("PIN:", Label.RIGHT) ;
				pinLabel.reshape(2, 61, 120, 20) ;
				add(pinLabel) ;
				pinField = new TextField() ;
				pinField.reshape(129, 60, 72, 20) ;
				add(pinField) ;

				// Create the OK button.
				okButton = new Button() ;
				okButton.setLabel("GO") ;
				okButton.reshape(285, 60, 96, 20) ;
				okButton.setBackground(Color.lightGray) ;
				add(okButton) ;

				// Parse the pinsStr into the pins array too.
				StringTokenizer pinTokens = new StringTokenizer(pinSetStr, ",") ;
				ind = 0 ;
				while (pinTokens.hasMoreTokens() && (ind < numStudents)) {
					pins[ind] = pinTokens.nextToken() ;
					ind++ ;
				}
			}

			// Show the appropriate message.
			if (ignorePins) {
				errorText.setText("Please enter the Student ID.") ;
			} else {
				errorText.setText("Please enter the Student ID and PIN.") ;
			}
	
		} else {
			errorText.setText("Please use a newer version of the Making the Grade PIN applet.") ;
		}

	}

	// Function to make sure the given URL is valid.
	public boolean urlExists(String URLName){
	  	try {
	    	// This setting is static, so it applies to every HttpURLConnection in the JVM, not
	    	// just this one.
	    	HttpURLConnection.setFollowRedirects(true);
	    	// Note: MalformedURLException extends IOException.
	    	HttpURLConnection con =
	       		(HttpURLConnection) new URL(URLName).openConnection();
	    	con.setRequestMethod("HEAD");
	    	// Only 200 counts as existing. Other 2xx codes and any exception, including a
	    	// malformed URL, give false.
	    	if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return true;
			}
	  	}
	  	catch (Exception ee) {
	  	}

	  return false;
	}

	// Check for button event or Enter key being pressed in IDField and PIN Field.
	public boolean action(Event evt, Object arg) {
		if (evt.target.equals(okButton)) {
			 checkThePin() ;
			 return true ;
		}

		// Enter in a TextField raises an action event. The ID field submits only when there is no
		// PIN field; otherwise the PIN field is the one that submits.
		if (ignorePins) {
			if (evt.target.equals(idField)) {
				 checkThePin() ;
			}
		} else {
			if (evt.target.equals(pinField)) {
				 checkThePin() ;
			}
		}
		if (! ignorePins) {
			if (evt.target.equals(pinField) && (evt.key == Event.ENTER)) {
				 checkThePin() ;
				 return true ;
			}
		}
		// Returning false lets events this applet does not handle continue to propagate.
		return false ;
	}

	// This function takes an index and converts it to a file name.
	public String createFileName(int stuInd) {
		int ind, eInd ;
		String encoder, fileName ;
		encoder = "qa0zw5sx9ed6crf2vt3gb8yhn1ujm4iko7lp" ;
		fileName = "" ;
		// The file name mixes offset characters with the digits of the class
		// and student indices.
		eInd = (classInd + 3) % 30 ; // Offset by three.
		ind = eInd % 30 ;
		fileName = fileName + encoder.substring(ind, ind + 1) ; // offset
		// classInd/100 is 0 to 9 for inputs up to 999, so this index is 10 to 19 and the "S
		// hundreds" index below is 20 to 29.
		ind = (classInd / 100) + 10 ;
		fileName = fileName + encoder.substring(ind, ind + 1) ; // C hundreds
		ind = ((stuInd) / 100) + 20 ;
		fileName = fileName + encoder.substring(ind, ind + 1) ; // S hundreds
	
		eInd = eInd + 3 ;
		ind = eInd % 30 ;
		fileName = fileName + encoder.substring(ind, ind + 1) ; // offset
		ind = ((classInd / 10) % 10) + 20 ;
		fileName = fileName + encoder.substring(ind, ind + 1) ; // C tens
		ind = ((stuInd) % 10) + 10 ;
		fileName = fileName + encoder.substring(ind, ind + 1) ; // S ones

		eInd = eInd + 3 ;
		ind = eInd % 30 ;
		fileName = fileName + encoder.substring(ind, ind + 1) ; // offset
		ind = ((classInd) % 10) + 0 ;
		fileName = fileName + encoder.substring(ind, ind + 1) ; // C ones
		ind = ((stuInd / 10) % 10) ;
		fileName = fileName + encoder.substring(ind, ind + 1) ; // S TENS
		
		eInd = eInd + 3 ;
		ind = (classInd % 30) ;
		fileName = fileName + encoder.substring(ind, ind + 1) ; // C mod 30
	
		eInd = eInd + 3 ;
		ind = (stuInd % 30) ;
		fileName = fileName + encoder.substring(ind, ind + 1) ; // S mod 30

		fileName = fileName + ".htm" ;

		return fileName ;
	}

	// This function takes a string and encodes it using the encoder string. Only
	// digits are encoded; all other characters are passed through unchanged.
	public String encodeString(String inString, int offset) {
		char c ;
		int intZero ;
		int intChar ;
		int ind, ii ;
		String encoder, outString ;
		encoder = "qa0zw5sx9ed6crf2vt3gb8yhn1ujm4iko7lp" ;
		outString = "" ;
		// getNumericValue('0') is 0, so intChar - intZero is simply the digit's value.
		intZero = Character.getNumericValue('0') ;
	
		ind = offset ;
	
		for (ii = 0; ii < inString.length(); ii++) {
			c = inString.charAt(ii) ;
	
			if (Character.isDigit(c)) {
				intChar = Character.getNumericValue(c) ;
				// For example, digit 7 at position 2 with offset 5 gives (7 + 5 + 6) % 36 = 18.
				// The position term makes a repeated digit encode differently, and the offset
				// makes the same ID encode differently in each slot.
				ind = (intChar - intZero + offset + ii * 3) % 36 ;
				outString = outString + encoder.substring(ind, ind + 1) ;
			} else {
				outString = outString + c ;
			}
		}
	
		return outString ;
	}

	// Check if PIN (and ID) are valid, and show the page if so.
	public void checkThePin() {
		int stuInd, ind ;
		boolean proceed ;
		String encodedID, studentID ;
		String enteredPin, encodedPin ;

		// Check for an empty input.
		if (ignorePins) {
			enteredPin = "" ;
		} else {
			enteredPin = pinField.getText() ;
			// The PIN is checked for emptiness before the ID, so when both are empty the PIN
			// message is shown.
			if ("".equals(enteredPin)) {
				errorText.setText("Please enter the PIN.") ;
				return ;
			}
		}

		studentID = idField.getText() ;
		if ("".equals(studentID)) {
			errorText.setText("Please enter the Student ID.") ;
			return ;
		}

		// We want to search through the student IDs to see which
		// one matches. In doing so, we have to encode and get the offset.
		stuInd = -1 ;
		ind = 0 ;
		while (ind < numStudents) {

			// Each slot was encoded with its own index as the offset, so the entered ID must be
			// re-encoded for every candidate. The first matching slot wins.
			encodedID = encodeString(studentID, ind) ;
			if (encodedID.equals(ids[ind])) {
				stuInd = ind ;
				break ;
			}
			ind++ ;
		}

		if (stuInd < 0) {
			// We didn't find the student.
			errorText.setText("Student ID not found in this class.") ;
			return ;
		}

		if (ignorePins) {
			proceed = true ;
		} else {
			// The PIN is encoded with the matched student's index as the offset, the same way the
			// IDs are.
			encodedPin = encodeString(enteredPin, stuInd) ;

			if (encodedPin.equals(pins[stuInd])) {
				proceed = true ;
			} else {
				proceed = false ;
			}
		}

		if (proceed) {
			// The PIN matches, so open the associated page.
			URL theURL = null ;

			try {
				// Get the filename by encoding it.
				String fileName = createFileName(stuInd) ;
				// The page is resolved against the applet's code base, so the student pages must
				// sit beside the applet's classes.
				theURL = new URL(getCodeBase(), fileName) ;
			}
			catch (MalformedURLException mfe) {
				System.out.println("Error: " + mfe.getMessage()) ;
				errorText.setText(mfe.getMessage()) ;
				// Empty the field.
				pinField.setText("") ;
				return ;
			}

			if (ignorePins) {
				errorText.setText("Please enter the Student ID.") ;
			} else {
				errorText.setText("Please enter the Student ID and PIN.") ;
			}

			// Clear the input fields, in case the user goes back in the browser.
			idField.setText("") ;
			if (! ignorePins) {
				pinField.setText("") ;
			}

			getAppletContext().showDocument(theURL) ;
		} else {
			errorText.setText("Invalid PIN; please try again.") ;
			// Empty the field.
			pinField.setText("") ;
		}

	}

}
