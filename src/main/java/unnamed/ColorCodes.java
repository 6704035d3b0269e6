/*
 * Maps a fixed set of 18 RGB colors to one-character codes and back. The two methods hold the same
 * pairs in parallel, so adding a color means editing both.
 */
package unnamed;

/*
 * Static class which translates RGB color values to one-letter codes and vice versa.
 */
public final class ColorCodes 
{
	public static String colorToCode(int color)
	{
		switch (color)
		{
		case 0x000000:
			return "C";
			
		case 0x475053:
			return "6";
			
		case 0x00FF7F:
			return "N";
			
		case 0xA52A2A:
			return "G";
			
		case 0x00FF00:
			return "E";
			
		case 0x5F9EA0:
			return "Q";
			
		case 0xEE82EE:
			return "J";
			
		case 0xD8BFD8:
			return "M";
			
		case 0x808000:
			return "O";
			
		case 0xFFA500:
			return "H";
			
		case 0xBEBEBE:
			return "B";
			
		case 0xFF0000:
			return "D";
			
		case 0xD2B48C:
			return "K";
			
		case 0x008080:
			return "L";
			
		case 0xFFFFFF:
			return "A";
			
		case 0xFFFF00:
			return "I";
			
		case 0xFF4500:
			return "P";
			
		case 0x0000FF:
			return "F";
		// Any other value, including one with alpha bits set such as 0xFF000000, matches no case
		// and yields null.
		default:
			return null;	
		}
	}
	
	
	public static int codeToColor(String code)
	{
		// The code must not be null because equals is called on it. Matching is exact and
		// case-sensitive, so "c" falls through to the final branch.
		if (code.equals("C"))
			return 0x000000;
		else if (code.equals("6"))
			return 0x475053;
		else if (code.equals("N"))
			return 0x00FF7F;
		else if (code.equals("G"))
			return 0xA52A2A;
		else if (code.equals("E"))
			return 0x00FF00;
		else if (code.equals("Q"))
			return 0x5F9EA0;
		else if (code.equals("J"))
			return 0xEE82EE;
		else if (code.equals("M"))
			return 0xD8BFD8;
		else if (code.equals("O"))
			return 0x808000;
		else if (code.equals("H"))
			return 0xFFA500;
		else if (code.equals("B"))
			return 0xBEBEBE;
		else if (code.equals("D"))
			return 0xFF0000;
		else if (code.equals("K"))
			return 0xD2B48C;
		else if (code.equals("L"))
			return 0x008080;
		else if (code.equals("A"))
			return 0xFFFFFF;
		else if (code.equals("I"))
			return 0xFFFF00;
		else if (code.equals("P"))
			return 0xFF4500;
		else if (code.equals("F"))
			return 0x0000FF;
		else
			return 0x00000000;
	}
}
