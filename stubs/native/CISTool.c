/*
 * Stand-in for the CISTool native library, which AESUtil and RSAUtil load in their static
 * initializers. It only lets those classes load: nothing calls their native methods, and the keys
 * those would hold are not part of this project, so none is defined here.
 */
