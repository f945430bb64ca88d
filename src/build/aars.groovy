// Called from pom.xml (gmavenplus-plugin, phase initialize), after Maven has resolved the dependencies.
// For every dependency of type "aar" (any scope, transitive ones too):
//   1. unzips it once into target/aar/<groupId>/<artifactId>-<version>/
//   2. puts its classes.jar (merged with any libs/*.jar) on the class path, in the AAR's own scope:
//      Maven leaves unknown types such as "aar" off the class path, so the artifact's file is
//      switched to the unpacked classes.jar and its handler to one that is added to the class path
//   3. for the non-test AARs, collects what aapt needs into project properties used by pom.xml:
//        aapt.resArgs       "-S <aar>/res ..."   (the app's own res/ comes first, in pom.xml)
//        aapt.assetArgs     "-A src/main/assets -A <aar>/assets ..."  (only folders that exist)
//        aapt.extraPackages "androidx.appcompat:com.google.android.material:..."  (R.java for each)
import groovy.xml.XmlSlurper
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.jar.JarOutputStream
import java.util.zip.ZipFile

def root = new File(project.build.directory, 'aar')
def handler = new DefaultArtifactHandler('jar')
handler.extension = 'jar'
handler.language = 'java'
handler.addedToClasspath = true

def resArgs = []
def assetArgs = []
def appAssets = new File(project.basedir, 'src/main/assets')
if (appAssets.isDirectory()) assetArgs << '-A' << appAssets.absolutePath
def packages = [] as LinkedHashSet
def extraJars = []

def unzip = { File archive, File dir ->
    new ZipFile(archive).withCloseable { zip ->
        zip.entries().each { e ->
            def out = new File(dir, e.name)
            if (!out.canonicalPath.startsWith(dir.canonicalPath + File.separator)) {
                throw new IllegalStateException("bad entry ${e.name} in ${archive}")
            }
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            zip.getInputStream(e).withCloseable { ins -> out.withOutputStream { it << ins } }
        }
    }
}

def aars = project.artifacts.findAll { it.type == 'aar' }
aars.each { a ->
    def dir = new File(root, "${a.groupId}/${a.artifactId}-${a.baseVersion}")
    def marker = new File(dir, '.unpacked')
    if (!marker.exists() || marker.text != a.file.absolutePath) {
        dir.deleteDir()
        dir.mkdirs()
        unzip(a.file, dir)
        marker.text = a.file.absolutePath
    }
    def classes = new File(dir, 'classes.jar')
    if (!classes.exists()) new JarOutputStream(new FileOutputStream(classes)).close()  // resource-only AAR
    a.file = classes
    a.artifactHandler = handler
    // an AAR's libs/*.jar travel with its classes: merged into one jar, since Maven recomputes the
    // class path of each plugin from the resolved artifacts (an added artifact would be dropped)
    def libs = new File(dir, 'libs').listFiles({ f -> f.name.endsWith('.jar') } as FileFilter)?.sort()
    if (libs) {
        def merged = new File(dir, 'classes-with-libs.jar')
        if (!merged.exists()) {
            def seen = [] as Set
            new JarOutputStream(new FileOutputStream(merged)).withCloseable { out ->
                ([classes] + libs.toList()).each { jar ->
                    new ZipFile(jar).withCloseable { zip ->
                        zip.entries().each { e ->
                            if (e.directory || !seen.add(e.name)) return
                            out.putNextEntry(new java.util.jar.JarEntry(e.name))
                            zip.getInputStream(e).withCloseable { out << it }
                            out.closeEntry()
                        }
                    }
                }
            }
        }
        a.file = merged
        extraJars.addAll(libs)
    }
    if (a.scope == 'test') return
    def res = new File(dir, 'res')
    def hasRes = res.isDirectory() && res.list().length > 0
    if (hasRes) resArgs << '-S' << res.absolutePath
    def assets = new File(dir, 'assets')
    if (assets.isDirectory()) assetArgs << '-A' << assets.absolutePath
    def rtxt = new File(dir, 'R.txt')
    def pkg = new XmlSlurper().parse(new File(dir, 'AndroidManifest.xml')).@package.text()
    if (pkg && (hasRes || (rtxt.exists() && rtxt.length() > 0))) packages << pkg
}
packages.remove(project.properties['app.package'])
new File(project.properties['aapt.rdir']).mkdirs()   // aapt -J wants the folder to exist
project.properties['aapt.resArgs'] = resArgs.join(' ')
project.properties['aapt.assetArgs'] = assetArgs.join(' ')
project.properties['aapt.extraPackages'] = packages.join(':')
log.info("AARs: ${aars.size()} on the class path (+${extraJars.size()} libs/ jars), " +
         "${resArgs.size().intdiv(2)} res folders, R packages: ${packages.join(':')}")
