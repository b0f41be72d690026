package garmetix.rootserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

import garmetix.exception.DataIncorrectException;

/**
 * The client allocation read from properties/client_distribution of the working directory.
 */
public class ClientAllocatorTest {

	/**
	 * Saved because user.dir is JVM-wide and each test points it at a folder of its own.
	 */
	private final String userDir = System.getProperty("user.dir");

	@After
	public void restore() {
		System.setProperty("user.dir", userDir);
	}

	private static ClientAllocator allocator(String lines) throws Exception {
		File dir = Files.createTempDirectory("allocator").toFile();
		new File(dir, "properties").mkdir();
		// The leading comment line must be skipped when the file is read.
		Files.write(new File(dir, "properties/client_distribution").toPath(), ("# ranges\n" + lines).getBytes());
		System.setProperty("user.dir", dir.getPath());
		// Built after user.dir is set, because it reads properties/client_distribution relative to
		// it.
		return new ClientAllocator();
	}

	@Test
	public void answersTheRangeOfTheClient() throws Exception {
		ClientAllocator allocator = allocator("10.0.0.0-10.0.0.255 rs1 4000\n10.0.2.0-10.0.3.255 rs2 4001\n");
		assertArrayEquals(new String[] { "rs1", "4000" }, allocator.getRequestServerConfig("10.0.0.7"));
		assertArrayEquals(new String[] { "rs2", "4001" }, allocator.getRequestServerConfig("10.0.3.255"));
		assertNull(allocator.getRequestServerConfig("10.0.1.1"));
	}

	@Test
	public void overlappingRangesAreRefused() throws Exception {
		try {
			allocator("10.0.0.0-10.0.0.255 rs1 4000\n10.0.0.200-10.0.1.10 rs2 4001\n");
			fail();
		} catch (DataIncorrectException e) {
			// the ranges cannot overlap
		}
	}
}
