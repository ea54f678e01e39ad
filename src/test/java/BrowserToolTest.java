/*
 * Tests for BrowserTool that build registry exports, property files and batch files in a temporary
 * folder, run the tool and compare the written file byte for byte. Text goes through ISO-8859-1 so
 * each character is one byte and reads back unchanged; the registry cases also use UTF-16 to cover
 * both encodings the parser must accept.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BrowserToolTest
{
	/**
	 * JUnit makes a fresh folder for each test and deletes it afterwards, so the tests share no
	 * files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder( );

	private static void write( String path, String text ) throws IOException
	{
		Files.write( new File( path ).toPath( ), text.getBytes( "8859_1" ) );
	}

	private static String read( String path ) throws IOException
	{
		return new String( Files.readAllBytes( new File( path ).toPath( ) ), "8859_1" );
	}

	@Test
	public void startbrowserWritesTheDefaultBrowserPath( ) throws IOException
	{
		// A profile folder's name may hold spaces.
		String regfile = new File( tmp.newFolder( "My Files" ), "browser.reg" ).getPath( );
		String envfile = new File( tmp.getRoot( ), "browserenv.bat" ).getPath( );
		write( System.getenv( "REGISTRY" ), "[HKEY_CLASSES_ROOT\\http\\shell\\open\\command]\n"
				+ "@=C:\\Program Files\\Internet Explorer\\iexplore.exe -nohome\n" );

		BrowserTool.main( new String[] { "startbrowser", regfile, envfile } );

		// The path keeps its spaces, but the trailing ".exe" and the "-nohome" argument are
		// dropped.
		assertEquals( "set browserpath = C:\\Program Files\\Internet Explorer\\iexplore",
				read( envfile ) );
	}

	@Test
	public void parseFileGivesEmptyTextWithoutADefaultValue( ) throws IOException
	{
		// The file is not created yet, so the first call covers a missing file.
		String regfile = new File( tmp.getRoot( ), "browser.reg" ).getPath( );
		assertEquals( "", BrowserTool.parseFile( regfile ) );

		// A key header with no "@=" line also yields empty text.
		Files.write( new File( regfile ).toPath( ), "[KEY]\r\n\r\n".getBytes( "UTF-16" ) );
		assertEquals( "", BrowserTool.parseFile( regfile ) );
	}

	@Test
	public void parseFileCutsAnUpperCaseExe( ) throws IOException
	{
		String regfile = new File( tmp.getRoot( ), "browser.reg" ).getPath( );
		// Backslashes are doubled as in a registry export; the expected result unescapes them,
		// strips the quotes and cuts ".EXE" regardless of case.
		Files.write( new File( regfile ).toPath( ),
				"@=\"C:\\\\X\\\\APP.EXE\"\r\n".getBytes( "UTF-16" ) );

		assertEquals( "C:\\X\\APP", BrowserTool.parseFile( regfile ) );
	}

	@Test
	public void parseFileReadsIso88591OnWindowsNt( ) throws IOException
	{
		String regfile = new File( tmp.getRoot( ), "browser.reg" ).getPath( );
		write( regfile, "@=\"C:\\\\Programme\\\\Br\u00f6wser\\\\b.exe\"\r\n" );
		// The real value is saved and restored in the finally block, so later tests are
		// unaffected.
		String osname = System.getProperty( "os.name" );
		System.setProperty( "os.name", "Windows NT" );
		try
		{
			assertEquals( "C:\\Programme\\Br\u00f6wser\\b", BrowserTool.parseFile( regfile ) );
		}
		finally
		{
			System.setProperty( "os.name", osname );
		}
	}

	@Test
	public void writeEnvFileWithNullContentLeavesTheFileEmpty( ) throws IOException
	{
		String envfile = new File( tmp.getRoot( ), "browserenv.bat" ).getPath( );
		write( envfile, "set browserpath = old" );

		// Null content still truncates the existing file, leaving it zero bytes long.
		BrowserTool.writeEnvFile( envfile, null );

		assertEquals( "", read( envfile ) );
	}

	@Test
	public void findportWritesBothPortsIntoTheBatchFile( ) throws IOException
	{
		String home = new File( tmp.getRoot( ), "report" ).getPath( );
		String bat = new File( tmp.getRoot( ), "ports.bat" ).getPath( );
		write( home + "\\bin\\server.properties",
				"httpserver.port=8080\nhttpserver.admin.port=8081\n" );

		BrowserTool.main( new String[] { "findport", home, bat } );

		// Each line gets a "set " prefix, lines are joined with CRLF and there is no trailing line
		// break.
		assertEquals( "set httpserver.port=8080\r\nset httpserver.admin.port=8081", read( bat ) );
	}

	@Test
	public void findportWritesAMissingKeyAsNull( ) throws IOException
	{
		String home = new File( tmp.getRoot( ), "report" ).getPath( );
		String bat = new File( tmp.getRoot( ), "ports.bat" ).getPath( );
		// With the admin key absent, its value is written as the text "null".
		write( home + "\\bin\\server.properties", "httpserver.port=8080\n" );

		BrowserTool.findPort( home, bat );

		assertEquals( "set httpserver.port=8080\r\nset httpserver.admin.port=null", read( bat ) );
	}
}
