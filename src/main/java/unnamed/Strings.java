package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/*
 * This class is responsible for storing and translating all strings used in the Unnamed game.
 */
public final class Strings 
{
	// String table
	private static Hashtable translations = new Hashtable();
	
	// Current language
	private static String currentLanguage = null;
	
	// Available languages array
	public final static String languageNames[] = {"ENGLISH", "CZECH", "SPANISH", "GREEK"};
	
	
	/*
	 * translate(String representation)
	 * This static method serves two functions: it marks the representation string to be translated and it translates the string
	 * using the loaded language file; unknown keys are returned unchanged. 
	 * The language file has the following format:
	 * KEY=LOCALIZED_VERSION_OF_THE_LABEL
	 */
	public static String translate(String representation)
	{
		// Unknown keys come back unchanged, so a missing translation shows its key.
		String trString = (String)translations.get(representation);
		if (trString == null)
		{
			return representation;
		}
		else
		{
			return trString;
		}
	}
	
	
	// Get translated versions of languageNames array
	public static String[] getLanguageNames()
	{
		// Translated names
		String[] language = new String[languageNames.length];
				
		// Create translated languages array
		for (int index = 0; index < languageNames.length; index++)
		{
			language[index] = translate(languageNames[index]);
		}
		
		return language;
	}
	
	
	// Set current language
	public static void setLanguage(String language)
	{
		// Determine language
		if (language.equals("ENGLISH") || language.equals(translate("ENGLISH")))
		{
			loadLanguage("/languages/en.utf8");
			currentLanguage = "ENGLISH";
		}
		else if (language.equals("CZECH") || language.equals(translate("CZECH")))
		{
			loadLanguage("/languages/cz.utf8");
			currentLanguage = "CZECH";
		}
		else if (language.equals("SPANISH") || language.equals(translate("SPANISH")))
		{
			loadLanguage("/languages/es.utf8");
			currentLanguage = "SPANISH";
		}
		else if (language.equals("GREEK") || language.equals(translate("GREEK")))
		{
			loadLanguage("/languages/gr.utf8");
			currentLanguage = "GREEK";
		}
	}

	
	// Get current set language
	public static String getCurrentLanguageName()
	{
		// Before any setLanguage call the language is null, and Hashtable.get(null) throws
		// NullPointerException.
		return translate(Strings.currentLanguage);
	}
	
	
	// Get current language
	public static String getCurrentLanguage()
	{
		return Strings.currentLanguage;
	}
	
	
	// Load language specified by path
	private static void loadLanguage(String path)
	{
	    // A missing resource yields null. The reader constructor then throws, the catch-all prints
	    // it, and the table is left unchanged.
	    InputStream is = Thread.currentThread().getClass().getResourceAsStream(path);
	    InputStreamReader isr = null;
	    String line = "", translatedLine = null;
	    int utf8Char;
	    
	    try
		    {
		      isr = new InputStreamReader(is);
		      
		      // Runs once more at end of stream while a line is pending, so a last line without a
		      // trailing newline is still stored.
		      while ((utf8Char = isr.read()) != -1 || line.length() > 0)
		      {
		    	 if (utf8Char == -1 || utf8Char == '\n')
		    	 {
		    		 // Check if it's comment or not
		    		 if (!line.startsWith("#") && (line.indexOf('=') >= 0))
		    		 {
		    			 // Split line into two parts -> key and translated text
		    			 int delim = line.indexOf('=');
		    			 // The split is at the first '=', so the translated text may itself
		    			 // contain '='. Lines starting with '#' or lacking '=' are skipped.
		    			 String key = line.substring(0, delim);
		    			 
		    			 // Re-encodes with the platform default and decodes the bytes as UTF-8.
		    			 // This gives the intended text only when the reader's default decoding
		    			 // mapped each byte to one char.
		    			 translatedLine = new String(line.substring(delim + 1).getBytes(), "utf-8");
		    			 
		    			 // Translate | to newline
		    			 translatedLine = translatedLine.replace('|', '\n');
		    			 
		    			 // Add translation into hashtable
		    			 translations.put(key, translatedLine);
		    		 }
		    		 line = "";
		    	 }
		    	 else if (utf8Char != '\r')
		    	 {
		    		 // '\r' is dropped, so CRLF files yield the same keys and text.
		    		 line = line + (char)utf8Char;
		    	 }
		      }
		    }
		    catch (Exception e)
		    {
		      e.printStackTrace();
		    }
		    finally
		    {
		      try { if (isr != null) isr.close(); } catch (Exception e) { e.printStackTrace(); }
		    }
	}
}
