package com.renbevik.leju.provider;

/**
 * Convenience class that implements the most general matching rule for two
 * IMCPEntity objects: their string representation must be the same.
 */
public class Identifier {
	String value;

	Identifier() {
	}

	Identifier(String value) {
		this.value = value;
	}

	/**
	 * Returns true when both objects contain the same string value (case
	 * sensitive). Any failure during the comparison yields false.
	 */
	public boolean equals(Object obj) {
		// A null or non-Identifier obj ends in the catch and gives false. Subclasses with the same
		// text compare equal.
		boolean result = false;
		try {
			Identifier other = (Identifier) obj;
			result = value.equals(other.value);
		} catch (Exception ex) {

		}
		return result;
	}

	/**
	 * Hashes the same string that equals compares, so equal identifiers find the same key.
	 */
	public int hashCode() {
		return value.hashCode();
	}

	public String toString() {
		return value;
	}
}
