/*
 * Collects image key strings as interface constants, most of them in female and male pairs.
 * Several constant names differ from their values; for example, PRESENTATION_PREMIUM_FEMALE holds
 * "presentation_female_premium_welcome". Match keys from data by value, not by name.
 */
package com.nornetia.model.setup;

public interface RemoteImage {

	String SPLASHSCREEN = "splashscreen";
	String ONBOARDING = "onboarding";
	
	String PRESENTATION_SPONSORSHIP = "presentation_sponsorship";
	String PRESENTATION_UNAUTHORIZED_SIGNUP = "presentation_unauthorized_signup";
	
	String PRESENTATION_UPGRADE_FEMALE = "presentation_upgrade_female";
	String PRESENTATION_UPGRADE_MALE = "presentation_upgrade_male";
	
	String PRESENTATION_EMAIL_VALIDATION_FEMALE = "email_validation_female";
	String PRESENTATION_EMAIL_VALIDATION_MALE = "email_validation_male";
	
	String PROGRAM_RESUME_FEMALE = "program_resume_introduction_female";
	String PROGRAM_RESUME_MALE = "program_resume_introduction_male";
	
	String PRESENTATION_PREMIUM_FEMALE = "presentation_female_premium_welcome";
	String PRESENTATION_PREMIUM_MALE = "presentation_male_premium_welcome";
	
}
