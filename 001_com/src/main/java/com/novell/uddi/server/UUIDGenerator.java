package com.novell.uddi.server;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Generates an unique UUID. 
 */
public class UUIDGenerator {
	
	/**
	 * This field is read and written outside any lock. Only computeUUID is synchronized.
	 */
	private static String lastUUID = null;
	/** Number should prevent any overlap */
	private final static int delay = 100; // in mSecs

/**
 * Generate UUID
 * 
 * @return New UUID
 */
	public static String createUUID()
	{
		String newUUID = computeUUID();
		// That UUID used before, retry until last one changes to new one.
		while (newUUID.equals(lastUUID))
		{
			try
			{
				Thread.currentThread().sleep(delay);
			}
			catch (InterruptedException e)
			{}
			newUUID = computeUUID();
		}
		lastUUID = newUUID;

		return newUUID;
	}

/**
 * Create UUID String
 * 
 * @return New UUID String
 */
	private synchronized static String computeUUID()
	{
		// The parts of the UUID
		long time_low;												// 32 bits ( uint32 )
		long time_mid;												// 16 bits ( uint16 )
		long time_hi_and_version;       	  	    // 16 bits ( uint16 )
		long clock_seq_hi_and_reserved;			  	// 16 bits
		long node;                          		// 48 bits ( char[6] )

		// Generate a very large random number - (Collisions have a very low probability)
		Random r = new SecureRandom();

		BigInteger uuid;
		// This number will be 0 <= x < 2^128.
		// We will set or clear 6 bits of it.
		uuid = new BigInteger(128, r);

		// Generate a random number between 0 and 1
		int n = r.nextInt(2);

		// Should we negate the above?
		if (n == 0)
			uuid = uuid.negate();
		// The number may now be negative.

		// Fix the bits required by the UUID structure.
		uuid = uuid.setBit(64);
		// Bits 48 to 51 set to 0100 put version 4 in the third group. Bits 64 and 65 set to 1 and
		// 0 form the variant field.
		uuid = uuid.clearBit(65);
		uuid = uuid.clearBit(48);
		uuid = uuid.setBit(49);
		uuid = uuid.clearBit(50);
		uuid = uuid.clearBit(51);

// Convert the number into the UUID string format.

// time_low (32 bits)-------------------------
		String time_low_bitString = new String();

		// Bit 0 is appended first, so each group's bits come out in reverse order. After the
		// fixes, the third group therefore starts with 2 (0010), not 4.
		for (int i = 0; i < 32; i++)
		{
			if (uuid.testBit(i))
				time_low_bitString = time_low_bitString.concat("1");
			else
				time_low_bitString = time_low_bitString.concat("0");
		}
					
		time_low = Long.parseLong(time_low_bitString, 2);
		//--------------------------------------- 
// time_mid (16 bits)-------------------------
		String time_mid_bitString = new String();

		for (int i = 32; i < 48; i++)
		{
			if (uuid.testBit(i))
				time_mid_bitString = time_mid_bitString.concat("1");
			else
				time_mid_bitString = time_mid_bitString.concat("0");
		}
					
		time_mid = Long.parseLong(time_mid_bitString, 2);
//--------------------------------------- 
// time_hi_and_version (16 bits)-------------------------
		String time_hi_and_version_bitString = new String();

		for (int i = 48; i < 64; i++)
		{
			if (uuid.testBit(i))
				time_hi_and_version_bitString = 
				  time_hi_and_version_bitString.concat("1");
			else
				time_hi_and_version_bitString = 
				  time_hi_and_version_bitString.concat("0");
		}
					
		time_hi_and_version = Long.parseLong(time_hi_and_version_bitString, 2);
//--------------------------------------- 
// clock_seq_hi_and_reserved AND clock_seq_low	(16 bits)-------------------------
		String clock_seq_bitString = new String();

		for (int i = 64; i < 80; i++)
		{
			if (uuid.testBit(i))
				clock_seq_bitString = clock_seq_bitString.concat("1");
			else
				clock_seq_bitString = clock_seq_bitString.concat("0");
		}
					
		clock_seq_hi_and_reserved = Long.parseLong(clock_seq_bitString, 2);
//--------------------------------------- 
// node (48 bits)-------------------------
		String node_bitString = new String();

		for (int i =80; i < 128; i++)
		{
			if (uuid.testBit(i))
				node_bitString = node_bitString.concat("1");
			else
				node_bitString = node_bitString.concat("0");
		}
					
		// 48 bits fit easily in a long, so parseLong cannot overflow here.
		node = Long.parseLong(node_bitString, 2);
//--------------------------------------- 

		// Get hex strings for each of them..
		String time_lowString = Long.toHexString(time_low);
		String time_midString = Long.toHexString(time_mid);
		String hi_version_string = Long.toHexString(time_hi_and_version);
		String clock_seq_hi_string = Long.toHexString(clock_seq_hi_and_reserved);
		String nodeString = Long.toHexString(node);

		// The hex representations from Long.toHexString
		// may have fewer digits than we need,
		// so pad them with leading zeros.
		String digit = "0";
		// Padding gives fixed widths of 8, 4, 4, 4 and 12 hex digits. For example, time_low 0x1a3
		// becomes "000001a3".
		while (time_lowString.length() < 8)
		{
			time_lowString = digit + time_lowString;
		}
					
		while (time_midString.length() < 4)
		{
			time_midString = digit + time_midString;
		}

		while (hi_version_string.length() < 4)
		{
			hi_version_string = digit + hi_version_string;
		}
					
		while (clock_seq_hi_string.length() < 4)
		{
			clock_seq_hi_string = digit + clock_seq_hi_string;
		}

		while (nodeString.length() < 12)
		{
			nodeString = digit + nodeString;
		}
					

		String newUUID = new StringBuffer()
							.append(time_lowString).append("-")
							.append(time_midString).append("-")
							.append(hi_version_string).append("-")
							.append(clock_seq_hi_string).append("-")
							.append(nodeString)
							.toString();

		return newUUID;
	}

}
