/*
 * Command-line helper that writes batch-style "set" lines either for the Windows default browser
 * or for HTTP port settings. For "startbrowser", main calls setupBrowserEnv, which exports the
 * registry key holding the http open command to a file with the reg tool, parses that file's
 * default value into an executable path and writes it as a "set browserpath" line. For "findport",
 * it reads server.properties under a given home directory and writes two set lines for the console
 * and admin ports. Most I/O errors are printed as stack traces rather than passed to the caller.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

public class BrowserTool
{
	/** Operating System Windows NT **/
	public static final String OS_WIN_NT = "WINDOWS NT";
	/** Operating System Windows 98 **/
	public static final String OS_WIN_98 = "WINDOWS 98";

	/**
	 * @return Operating System Name.
	 */
	public static String getOSName()
	{
		String osname = System.getProperty("os.name");
		// Upper-casing lets the checks below match whatever case the JVM reports.
		return osname.toUpperCase();
	}

	/**
	 * @return TRUE if is the Windows 98
	 */
	public static boolean isWin98()
	{
		String osname = getOSName();
		return (osname.indexOf(OS_WIN_98) >= 0);
	}

	/**
	 * @return TRUE if is the Windows NT
	 */
	public static boolean isWinNT()
	{
		String osname = getOSName();
		return (osname.indexOf(OS_WIN_NT) >= 0);
	}

	/**
	 * Exports default browser information.
	 * 
	 */
	protected static void exportDefaultBrowserInfo( String filename )
	{
		String regcmd = "HKEY_CLASSES_ROOT\\http\\shell\\open\\command";
		// Passing an argument array runs reg directly with the key and target file as separate
		// arguments, so a filename with spaces needs no quoting.
		String[] cmd = { "reg", "export", regcmd, filename };
		Process p = null;

		try
		{
			p = Runtime.getRuntime().exec( cmd );
			// Waiting lets parseFile read a finished export; an interrupt is printed and the
			// method still returns.
			p.waitFor();
			p.destroy();
		}
		catch (InterruptedException ie)
		{
			ie.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads the exported registry file and extracts the browser executable
	 * path from its default value line.
	 */
	protected static String parseFile( String filename ) {
		StringBuffer rtn = new StringBuffer();
		// The file is decoded as ISO-8859-1 when the OS name contains Windows NT or 98, and with
		// the "Unicode" charset otherwise.
		String codec = isWinNT() || isWin98() ? "8859_1" : "Unicode";
		File regfile = new File( filename );

		// A missing file yields an empty string, which setupBrowserEnv treats as failure.
		if ( regfile.exists( ) == true )
		{
			BufferedReader filein = null;

			try
			{
				filein = new BufferedReader( new InputStreamReader( new FileInputStream( regfile ),
						codec ) );

				String line = null;
				do
				{
					line = filein.readLine( );
					// Only the first line containing "@", the key's default value, is used; the
					// loop breaks after it.
					if ( line.indexOf( "@" ) != -1 )
					{
						// Dropping the first three and the last character removes @=" and the
						// closing quote; unescString then turns \"C:\\P\\b.exe\" \"%1\" into
						// "C:\P\b.exe" "%1", and unQuote strips the outer quotes.
						line = unescString( line.substring( 3, line.length( ) - 1 ) );
						line = unQuote( line );

						// Cuts just before the dot ahead of "exe" or "EXE", so C:\P\b.exe" "%1
						// becomes C:\P\b; if both spellings appear the text is kept whole.
						if ( line.indexOf( "exe" ) < 0 )
						{
							int i = line.indexOf( "EXE" );
							line = line.substring( 0, i - 1 );
						}
						else if ( line.indexOf( "EXE" ) < 0 )
						{
							int i = line.indexOf( "exe" );
							line = line.substring( 0, i - 1 );
						}

						char[] charline = line.toCharArray( );
						// A doubled backslash is copied once, and a double quote is skipped by
						// appending the character after it.
						for ( int j = 0; j < charline.length; j++ )
						{
							if ( charline[j] == '\\' && charline[j + 1] == '\\' )
							{
								j++;
							}

							if ( charline[j] == '"' )
							{
								j++;
							}
							rtn.append(charline[j]);
						}

						break;
					}

				} while (line != null);

			}
			catch (Exception exp)
			{
				// parse errors leave the result collected so far
			}
			finally
			{
				try
				{
					if ( null != filein )
					{
						filein.close( );
					}
				}
				catch (IOException e)
				{
					e.printStackTrace( );
				}
			}
		}
		return rtn.toString( );
	}

	protected static void writeEnvFile( String filename, String content )
	{
		File env = new File( filename );
		try
		{
			if ( !env.exists( ) )
			{
				env.createNewFile( );
			}

			// Opening the stream empties any existing file, so null content leaves it empty.
			FileOutputStream fos = new FileOutputStream( filename );
			if ( content == null )
			{
				return;
			}
			else
			{
				// Written as one line with no terminator, e.g. "set browserpath = C:\P\b".
				content = "set browserpath = " + content;
			}

			fos.write( content.getBytes( ) );
			fos.close( );
		}
		catch (IOException e)
		{
			e.printStackTrace( );
		}
	}

	/**
	 * Start to find the default browser.
	 * 
	 */
	public static boolean setupBrowserEnv( String regfilename, String envfile )
	{
		// regfilename is both the export target and the parse input, so the export must run first.
		exportDefaultBrowserInfo( regfilename );
		String content = parseFile( regfilename );

		if ( content == null || content.length( ) == 0 )
		{
			return false;
		}
		else
		{
			writeEnvFile( envfile, content );
		}

		return true;
	}
	
	public static void findPort( String reporthome,
			String targetbat )
	{
		String filename = reporthome + "\\bin\\server.properties";
		Properties prop = new Properties( );

		try
		{
			FileInputStream fis = new FileInputStream( filename );
			prop.load( fis );

			// A missing key gives null, which the concatenation writes as the text "null".
			String consoleport = (String) prop.get( "httpserver.port" );
			String adminport = (String) prop.get( "httpserver.admin.port" );
			fis.close( );

			File targetfile = new File( targetbat );
			if ( !targetfile.exists( ) )
			{
				targetfile.createNewFile( );
			}

			FileOutputStream fos = new FileOutputStream( targetbat );

			// The two lines are joined with CRLF; the second has no terminator.
			String content = "set httpserver.port=" + consoleport + "\r\n";
			content = content + "set httpserver.admin.port=" + adminport;

			fos.write( content.getBytes( ) );
			fos.close( );
		}
		catch (IOException e)
		{
			e.printStackTrace( );
		}
		catch (SecurityException se)
		{
			se.printStackTrace( );
		}
	}
	
    private static String unescString(String s) {
        StringBuffer buf = new StringBuffer();
        s = unQuote(s);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // On Windows the separator is a backslash, so each one is dropped and the next
            // character kept as is: \\ becomes \ and \" becomes ".
            if (c == File.separatorChar) {
                buf.append(s.charAt(++i));
            } else {
                buf.append(c);
            }
        }
        return buf.toString();
    }

    private static String unQuote(String s) {
        int len = s.length();
        int org = 0;
        // Strips one pair of quotes only when both ends have one: "a" becomes a, while "a stays
        // unchanged.
        if (len >= 2 && s.charAt(org) == '"' && s.charAt(len - 1) == '"') {
            org++;
            len--;
            return s.substring(org, len);
        } else {
            return s;
        }
    }
	
	/**
	 * @param args action ("startbrowser" or "findport") followed by two file arguments
	 */
	public static void main( String[] args )
	{
		// An action plus two paths are needed; with fewer, the message is printed and the program
		// exits with status 0.
		if ( args.length < 3 )
		{
			System.out.println( "Too few arguments" );
			System.exit( 0 );
		}

		String action = "";

		// An unrecognised action leaves action empty, so neither branch runs.
		if ( args[0].equalsIgnoreCase( "startbrowser" ) )
		{
			action = "startbrowser";
		}
		else if ( args[0].equalsIgnoreCase( "findport" ) )
		{
			action = "findport";
		}

		if ( "startbrowser".equalsIgnoreCase( action ) )
		{
			setupBrowserEnv( args[1], args[2] );
		}
		else if ( "findport".equalsIgnoreCase( action ) )
		{
			findPort( args[1], args[2] );
		}
	}
}
