/*
 * Holds an address and its type. toString returns the formatted address when it is non-empty, and
 * otherwise joins whichever separate parts are set.
 */
package com.renbevik.contacts;

public final class PostalAddress
{
	private String city;
	private String country;
	private String district;
	private String formattedAddress;
	private String postcode;
	private String state;
	private String street;
	private String type;

	public PostalAddress(String paramString1, String paramString2)
	{
		this.formattedAddress = "";
		this.formattedAddress = paramString1;
		this.type = paramString2;
	}

	@Override
	public final String toString()
	{
		String str;
		// Calls length() on formattedAddress, so a null address passed to the constructor makes
		// toString throw.
		if (this.formattedAddress.length() > 0)
		{
			str = this.formattedAddress;
		}
		else
		{
			str = "";
			// Each part is appended only when it is non-null, followed by its own separator. For
			// example, a city "X" and a postcode "Y" alone give "X, Y ".
			if (this.street != null)
				str = str + this.street + "n";
			if (this.district != null)
				str = str + this.district + "n";
			if (this.city != null)
				str = str + this.city + ", ";
			if (this.state != null)
				str = str + this.state + " ";
			if (this.postcode != null)
				str = str + this.postcode + " ";
			if (this.country != null)
				str = str + this.country;
		}
		return str;
	}
}
