import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BrowserToolTest
{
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
	public void findportWritesBothPortsIntoTheBatchFile( ) throws IOException
	{
		String home = new File( tmp.getRoot( ), "report" ).getPath( );
		String bat = new File( tmp.getRoot( ), "ports.bat" ).getPath( );
		write( home + "\\bin\\server.properties",
				"httpserver.port=8080\nhttpserver.admin.port=8081\n" );

		BrowserTool.main( new String[] { "findport", home, bat } );

		assertEquals( "set httpserver.port=8080\r\nset httpserver.admin.port=8081", read( bat ) );
	}

	@Test
	public void findportWritesAMissingKeyAsNull( ) throws IOException
	{
		String home = new File( tmp.getRoot( ), "report" ).getPath( );
		String bat = new File( tmp.getRoot( ), "ports.bat" ).getPath( );
		write( home + "\\bin\\server.properties", "httpserver.port=8080\n" );

		BrowserTool.findPort( home, bat );

		assertEquals( "set httpserver.port=8080\r\nset httpserver.admin.port=null", read( bat ) );
	}
}
