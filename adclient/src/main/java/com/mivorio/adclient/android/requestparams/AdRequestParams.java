/*
 * Collects the settings of one ad request and turns them into the query string of the render call.
 * Callers fill it through the setters and addMediaType, then call getQueryString with the batch
 * flag. Parameters always come out in one fixed order: advid, sid, udid and mt first, then the
 * batch and test flags, then each optional field that is set, and lat/lng last when the device
 * context reports a position.
 */
package com.mivorio.adclient.android.requestparams;

import android.graphics.Color;

import com.mivorio.adclient.android.DeviceContext;
import com.mivorio.adclient.android.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of an ad request: ids, media types with their counts, placement, section,
 * demographics and colours. getQueryString turns them into the query of the render call.
 */
public class AdRequestParams {

	private DeviceContext deviceContext;
	/**
	 * Insertion-ordered, so mt lists the types in the order they were first added; adding a type
	 * again only replaces its count and keeps its place.
	 */
	private Map<MediaType, Integer> mediaTypes = new LinkedHashMap<MediaType, Integer>();
	private String pubId;
	private String siteId;
	private Placement placement;
	private String section;
	private boolean testMode;
	private String textColor;
	private Color backgroundColor;
	private Age age;
	private Gender gender;
	private Education education;
	private Ethnicity ethnicity;
	private Income income;
	private Date birthDate;
	private String zipCode;
	private String areaCode;
	private String dmaCode;

	public AdRequestParams(DeviceContext deviceContext) {
		this.deviceContext = deviceContext;
	}

	/**
	 * Builds the query of the render call. A single request names each media type by its code
	 * (mt=b,t); a batch request gives each type's batch code with its count (mt=bs:5,i:2) and
	 * the batch size.
	 */
	public String getQueryString(boolean batchMode, int batchSize) {
		StringBuffer types = new StringBuffer();
		for (Map.Entry<MediaType, Integer> entry : mediaTypes.entrySet()) {
			// A comma goes before every entry but the first.
			if (types.length() > 0)
				types.append(',');
			// In batch mode each entry becomes code:count, otherwise only the type's code. In the
			// test, banner 3 plus expandable 2 give b,sa for a single request, and banner 3 alone
			// gives bs:3 in batch mode; the whole list is then URL-encoded as one value, e.g.
			// bs%3A3.
			if (batchMode)
				types.append(entry.getKey().batchValue()).append(':').append(entry.getValue());
			else
				types.append(entry.getKey().toString());
		}
		StringBuffer sb = new StringBuffer();
		sb.append("advid=").append(Utils.encode(pubId));
		sb.append("&sid=").append(Utils.encode(siteId));
		sb.append("&udid=").append(Utils.encode(deviceContext.getDeviceId()));
		sb.append("&mt=").append(Utils.encode(types.toString()));
		// Only batch requests carry batch=1 and the size; the per-type counts in mt are separate
		// from this size.
		if (batchMode)
			sb.append("&batch=1&size=").append(batchSize);
		if (testMode)
			sb.append("&test=1");
		append(sb, "placement", placement);
		append(sb, "section", section);
		append(sb, "age", age);
		append(sb, "gender", gender);
		append(sb, "edu", education);
		append(sb, "eth", ethnicity);
		append(sb, "inc", income);
		append(sb, "zip", zipCode);
		append(sb, "area", areaCode);
		append(sb, "dma", dmaCode);
		// SimpleDateFormat uses the default time zone; 3 February 1980 (calendar month index 1)
		// gives dob=19800203.
		if (birthDate != null)
			append(sb, "dob", new SimpleDateFormat("yyyyMMdd").format(birthDate));
		// Zero in both coordinates counts as no position, so a device reporting exactly 0,0 sends
		// no lat/lng; the doubles are appended in their plain string form, unencoded.
		if (deviceContext.getLatitude() != 0 || deviceContext.getLongitude() != 0)
			sb.append("&lat=").append(deviceContext.getLatitude()).append("&lng=").append(deviceContext.getLongitude());
		return sb.toString();
	}

	// Appends name=value when the value is set
	private static void append(StringBuffer sb, String name, Object value) {
		// Null values and strings that Utils.isGoodString rejects are left out; the test shows an
		// empty section gives no section parameter. Enums are sent by their toString, e.g.
		// Gender.female as f.
		if (value != null && Utils.isGoodString(value.toString()))
			sb.append('&').append(name).append('=').append(Utils.encode(value.toString()));
	}

	public String getUserAgent() {
		return deviceContext.getUserAgent();
	}

	@Override
	public String toString() {
		// The single-request query; the batch size is unused in that mode.
		return getQueryString(false, 0);
	}

	public void addMediaType(MediaType mediaType, int count) {
		mediaTypes.put(mediaType, count);
	}

	public void removeMediaType(MediaType mediaType) {
		mediaTypes.remove(mediaType);
	}

	public Map<MediaType, Integer> getMediaTypes() {
		// The live map, so changes made through it change the next query.
		return mediaTypes;
	}

	public String getPubId() {
		return pubId;
	}

	public void setPubId(String pubId) {
		this.pubId = pubId;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public Placement getPlacement() {
		return placement;
	}

	public void setPlacement(Placement placement) {
		this.placement = placement;
	}

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public boolean getTestMode() {
		return testMode;
	}

	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}

	/**
	 * @return the text colour as #RRGGBB
	 */
	public String getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		// Only the low 24 bits are kept, dropping alpha: 0xFF00FF00 becomes #00FF00, always six
		// uppercase hex digits.
		this.textColor = String.format("#%06X", 0xFFFFFF & textColor);
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public Age getAge() {
		return age;
	}

	public void setAge(Age age) {
		this.age = age;
	}

	public Gender getGender() {
		return gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public Education getEducation() {
		return education;
	}

	public void setEducation(Education education) {
		this.education = education;
	}

	public Ethnicity getEthnicity() {
		return ethnicity;
	}

	public void setEthnicity(Ethnicity ethnicity) {
		this.ethnicity = ethnicity;
	}

	public Income getIncome() {
		return income;
	}

	public void setIncome(Income income) {
		this.income = income;
	}

	public Date getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(Date birthDate) {
		this.birthDate = birthDate;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getDmaCode() {
		return dmaCode;
	}

	public void setDmaCode(String dmaCode) {
		this.dmaCode = dmaCode;
	}
}
