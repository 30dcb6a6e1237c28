# Run by Maven (pom.xml, antrun) with every AAR of the build: puts their classes in target/classes,
# links the app's resources with theirs into R and target/res.apk.
set -e
mkdir -p target/aar target/gen target/classes
n=0; res=""; pkgs=""
for aar in "$@"; do
    n=$((n + 1)); dir=target/aar/$n
    unzip -qo "$aar" -d $dir
    [ ! -f $dir/classes.jar ] || unzip -qo $dir/classes.jar -d target/classes
    if [ -n "$(ls -A $dir/res 2>/dev/null)" ]; then
        res="$res -S $dir/res"
        pkgs="$pkgs:$(grep -o 'package="[^"]*"' $dir/AndroidManifest.xml | head -1 | cut -d'"' -f2)"
    fi
done
aapt package -f -m --auto-add-overlay --extra-packages ${pkgs#:} -M src/main/AndroidManifest.xml \
    -S src/main/res $res -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J target/gen -F target/res.apk
javac -nowarn -d target/classes $(find target/gen -name R.java)
